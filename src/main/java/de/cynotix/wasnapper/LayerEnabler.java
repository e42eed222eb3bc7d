package de.cynotix.wasnapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Keeps a Switch in sync with the LAYER_ENABLED value in the shared preferences.
 */
public class LayerEnabler implements CompoundButton.OnCheckedChangeListener {
    private Switch mSwitch = null;
    protected final Context mContext;

    /**
     * Constructor
     * 
     * @param context is the current context
     * @param switch_ is the Switch object shown in the menu bar
     */
    public LayerEnabler(Context context, Switch switch_) {
        mContext = context;
        if (switch_ != null)
            setSwitch(switch_);
    }

    public void setSwitch(Switch switch_) {
        if (mSwitch != switch_) {
            if (mSwitch != null)
                mSwitch.setOnCheckedChangeListener(null);
            mSwitch = switch_;

            mSwitch.setOnCheckedChangeListener(this);

            mSwitch.setChecked(isSwitchOn());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getKey(), isChecked);
        editor.commit();
    }

    public boolean isSwitchOn() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(getKey(), true);
    }

    /**
     * The preference that the switch stands for; KameraEnabler and ResponseEnabler name theirs.
     */
    protected String getKey() {
        return "LAYER_ENABLED";
    }

    public void resume() {
        if (mSwitch != null) {
            mSwitch.setOnCheckedChangeListener(this);

            // set the initial value
            mSwitch.setChecked(isSwitchOn());
        }
    }

    public void pause() {
        if (mSwitch != null) {
            mSwitch.setOnCheckedChangeListener(null);
        }
    }
}
