package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout/dialog_full_screen_notification.xml; no code reads its views. */
public class DialogFullScreenNotificationBinding extends LayoutBinding {
  public DialogFullScreenNotificationBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
