/*
 * Looks up three views of an already-inflated root by id in the constructor and keeps them in
 * final fields. backButton stays a plain View, while closeButton must be an ImageView and
 * messagesList a RecyclerView, or the cast on assignment throws.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvatix.bluetooth.sync.notifications.R;

/** Binding of layout/activity_messages.xml: the views that MessagesActivity reads, found by id. */
public class ActivityMessagesBinding extends LayoutBinding {
  public final View backButton;
  public final ImageView closeButton;
  public final RecyclerView messagesList;

  public ActivityMessagesBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    backButton = root.findViewById(R.id.backButton);
    closeButton = root.findViewById(R.id.closeButton);
    messagesList = root.findViewById(R.id.messagesList);
  }
}
