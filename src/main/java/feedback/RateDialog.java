package feedback;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.zenvatix.bluetooth.sync.notifications.R;

/**
 * Asks for notification access, which the app needs to read the notifications it forwards. Its
 * button runs onGrant (the caller opens the notification-listener settings there). The dialog goes
 * away with its owner.
 */
public class RateDialog extends AlertDialog {

    public RateDialog(Context context, Runnable onGrant, LifecycleOwner owner) {
        super(context);
        setTitle(R.string.notification_access_title);
        setMessage(context.getString(R.string.notification_access_message));
        // The button runs onGrant, and AlertDialog closes itself after a button click.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.notification_access_grant), (dialog, which) -> onGrant.run());
        // Dismissing on the owner's ON_DESTROY keeps a showing dialog from outliving its
        // activity's window. A dialog that is not showing is left alone.
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY && isShowing()) {
                dismiss();
            }
        });
    }
}
