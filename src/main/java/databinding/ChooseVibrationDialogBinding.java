package databinding;

import android.view.View;
import android.widget.RadioGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenvatix.bluetooth.sync.notifications.R;

/** Binding of layout/choose_vibration_dialog.xml: the views that VibrationDialog reads, found by id. */
public class ChooseVibrationDialogBinding extends ViewDataBinding {
  public final RadioGroup vibrationGroup;

  public ChooseVibrationDialogBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    vibrationGroup = root.findViewById(R.id.vibrationGroup);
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
