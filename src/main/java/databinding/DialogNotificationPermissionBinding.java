package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout/dialog_notification_permission.xml; no code reads its views. */
public class DialogNotificationPermissionBinding extends LayoutBinding {
  public DialogNotificationPermissionBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
