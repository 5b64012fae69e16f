/*
 * Resolves five views of an already-inflated root by id once in the constructor, after the
 * LayoutBinding call, and exposes them as final fields.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zenvatix.bluetooth.sync.notifications.R;

/** Binding of layout/activity_message_info.xml: the views that MessageInfoActivity reads, found by id. */
public class ActivityMessageInfoBinding extends LayoutBinding {
  public final View backButton;
  public final View backgroundLayout;
  /**
   * The ImageView and TextView fields cast the found view, so the layout must declare those ids
   * with matching classes.
   */
  public final ImageView iconImage;
  public final TextView titleText;
  public final TextView messageText;

  public ActivityMessageInfoBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    backButton = root.findViewById(R.id.backButton);
    backgroundLayout = root.findViewById(R.id.backgroundLayout);
    iconImage = root.findViewById(R.id.iconImage);
    titleText = root.findViewById(R.id.titleText);
    messageText = root.findViewById(R.id.messageText);
  }
}
