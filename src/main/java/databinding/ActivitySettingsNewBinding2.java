package databinding;

import android.view.View;
import android.widget.Switch;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenvatix.bluetooth.sync.notifications.R;

/** Binding of layout/activity_settings_new.xml: the views that SettingsActivityNew reads, found by id. */
public class ActivitySettingsNewBinding2 extends ViewDataBinding {
  public final Switch autoConnectSwitch;

  public ActivitySettingsNewBinding2(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    autoConnectSwitch = root.findViewById(R.id.autoConnectSwitch);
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
