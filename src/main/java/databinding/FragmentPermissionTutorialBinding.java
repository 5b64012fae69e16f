package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout/fragment_permission_tutorial.xml; no code reads its views. */
public class FragmentPermissionTutorialBinding extends LayoutBinding {
  /**
   * Passes straight to the base, which tags the root; no views are looked up.
   */
  public FragmentPermissionTutorialBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
