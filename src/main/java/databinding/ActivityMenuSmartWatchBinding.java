package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenvatix.bluetooth.sync.notifications.R;

/** Binding of layout/activity_menu_smart_watch.xml: the views that MenuActivitySmartWatch reads, found by id. */
public class ActivityMenuSmartWatchBinding extends ViewDataBinding {
  public final View btnBack;
  public final View btnLighter;

  public ActivityMenuSmartWatchBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    btnBack = root.findViewById(R.id.btnBack);
    btnLighter = root.findViewById(R.id.btnLighter);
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
