package de.cynotix.wasnapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Keeps one Switch in step with the NOTIFY_ENABLED preference that Notify.isShowNotify checks.
 */
public class NotifyEnabler implements CompoundButton.OnCheckedChangeListener {
	protected final Context mContext;
	private Switch mSwitch;

	// Constructor; takes a Context object and a Switch object derived from a preference header in MyPrefsActivity.
    public NotifyEnabler(Context context, Switch swtch) 
    {
        mContext = context;
        setSwitch(swtch);
    }

    // Method to set up the Notifications "enable/disable" switch
    public void setSwitch(Switch swtch) 
    {
        // Rebinding the same switch is a no-op.
        if (mSwitch == swtch) 
        {
            return;
        }
        if (mSwitch != null) 
        {
            // Detached so that later changes to the old switch no longer write the preference.
            mSwitch.setOnCheckedChangeListener(null);
        }
        mSwitch = swtch;
        // The listener is attached before setChecked. If the state differs, the callback writes
        // back the value just read.
        mSwitch.setOnCheckedChangeListener(this);

        mSwitch.setChecked(isSwitchOn());
    }

    // Call back for user interaction to turn Notifications on or off
    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) 
    {
        // Persist Switch widget state (isChecked)
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("NOTIFY_ENABLED", isChecked);
        // commit is synchronous, so a notification shown right after sees the new value.
        editor.commit(); // immediate
    }

    // Method to read isChecked state from SharedPreferences file (on/off)
    public boolean isSwitchOn() 
    {
    	return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("NOTIFY_ENABLED", true);
    }

    public void resume() 
    {
        mSwitch.setOnCheckedChangeListener(this); // React to switch changes again
        mSwitch.setChecked(isSwitchOn()); // Set state from the stored preference
    }

    public void pause() 
    {
        mSwitch.setOnCheckedChangeListener(null); // Stop reacting to switch changes
    }
}
