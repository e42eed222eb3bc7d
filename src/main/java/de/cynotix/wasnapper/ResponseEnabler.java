package de.cynotix.wasnapper;

import android.content.Context;
import android.widget.Switch;

/**
 * Keeps a Switch in sync with the RESPONSE_ENABLED value: vibration and sound on a found code.
 */
public class ResponseEnabler extends LayerEnabler {

    public ResponseEnabler(Context context, Switch switch_) {
        super(context, switch_);
    }

    @Override
    protected String getKey() {
        return "RESPONSE_ENABLED";
    }
}
