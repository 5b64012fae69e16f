package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenvatix.bluetooth.sync.notifications.R;

/** Binding of layout/activity_message_info.xml: the views that MessageInfoActivity reads, found by id. */
public class ActivityMessageInfoBinding extends ViewDataBinding {
  public final View backButton;
  public final View backgroundLayout;
  public final ImageView iconImage;
  public final TextView titleText;
  public final TextView messageText;

  public ActivityMessageInfoBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    backButton = root.findViewById(R.id.backButton);
    backgroundLayout = root.findViewById(R.id.backgroundLayout);
    iconImage = root.findViewById(R.id.iconImage);
    titleText = root.findViewById(R.id.titleText);
    messageText = root.findViewById(R.id.messageText);
    setRootTag(root);
  }

  @Override
  protected void executeBindings() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean setVariable(int variableId, Object value) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
