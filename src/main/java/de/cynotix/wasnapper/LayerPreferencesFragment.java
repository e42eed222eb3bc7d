/*
 * Shows the layer preference screen with an on/off Switch in the action bar and disables every
 * entry while that switch is off. LayerEnabler ties the switch to the LAYER_ENABLED preference,
 * and this fragment listens to the default shared preferences so that a change of that key re-runs
 * updateSettings. The preference listener lives from onActivityCreated to onDestroy, while the
 * switch listener is attached in onResume and detached in onPause.
 */
package de.cynotix.wasnapper;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Switch;

public class LayerPreferencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private LayerEnabler mLayerEnabler;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Passing true reads the XML defaults again on each call; values already stored are not
        // overwritten.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.layer_prefs, true);

        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

        addPreferencesFromResource(R.xml.layer_prefs);

        /* Set up the ActionBar and the layer switch */
        Activity activity = getActivity();
        ActionBar actionbar = activity.getActionBar();
        Switch actionBarSwitch = new Switch(activity);
        actionBarSwitch.setVisibility(View.VISIBLE);

        // The mask limits the change to DISPLAY_SHOW_CUSTOM, so the custom Switch appears and the
        // other display options stay as they were.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(actionBarSwitch);
        actionbar.setTitle(getString(R.string.layer));

        mLayerEnabler = new LayerEnabler(getActivity(), actionBarSwitch);

        updateSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        mLayerEnabler.resume();

        // Runs again on resume because the stored value may have changed while paused, when the
        // switch listener was detached.
        updateSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLayerEnabler.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Update the activation status of the entries of the preference screen.
     */
    protected void updateSettings() {
        /* Activate or deactivate the preference screen */
        boolean available = mLayerEnabler.isSwitchOn();
        // Only direct children of the screen are toggled; since isSwitchOn defaults to true,
        // entries stay enabled while the key is unset.
        int count = getPreferenceScreen().getPreferenceCount();
        for (int i = 0; i < count; ++i) {
            Preference pref = getPreferenceScreen().getPreference(i);
            pref.setEnabled(available);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals("LAYER_ENABLED"))
            updateSettings();
    }
}
