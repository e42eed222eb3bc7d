package de.cynotix.wasnapper;

import android.content.Context;
import android.widget.Switch;

/**
 * Keeps a Switch in sync with the KAMERA_ENABLED value that Utils.isCodePerKamera reads.
 */
public class KameraEnabler extends LayerEnabler {

    public KameraEnabler(Context context, Switch switch_) {
        super(context, switch_);
    }

    @Override
    protected String getKey() {
        return "KAMERA_ENABLED";
    }
}
