package widget;

import android.graphics.Color;
import android.view.View;

/**
 * Shows on the watch home's state view that Bluetooth is being switched away from the given state
 * (1 on, 0 off): the view takes the colour of the coming state and fades in, before the adapter
 * reports the change. The work is done in the constructor.
 */
public class BluetoothStateIndicator {
    static final int COLOR_ON = Color.parseColor("#2196F3");
    static final int COLOR_OFF = Color.parseColor("#9E9E9E");

    public BluetoothStateIndicator(View target, byte state) {
        // A null view makes this a no-op.
        if (target == null) {
            return;
        }
        // The colour is that of the coming state: 1 (on now) shows the off grey, and any other
        // value shows the on blue.
        target.setBackgroundColor(state == 1 ? COLOR_OFF : COLOR_ON);
        target.setAlpha(0f);
        target.animate().alpha(1f).setDuration(300).start();
    }
}
