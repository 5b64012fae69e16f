package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Base of the hand-written binding classes: their layouts bind no variables, so there is nothing to
 * execute or observe; each subclass only finds its views by id.
 */
public abstract class LayoutBinding extends ViewDataBinding {

  protected LayoutBinding(DataBindingComponent bindingComponent, View root) {
    // The 0 is the number of observable fields, since these layouts bind none.
    super(bindingComponent, root, 0);
    // Stores this binding as the root's tag so that DataBindingUtil.getBinding(root) finds it.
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
    // False reports that no variable has this id.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
