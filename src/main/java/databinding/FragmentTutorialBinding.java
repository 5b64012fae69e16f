package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout/fragment_tutorial.xml; no code reads its views. */
public class FragmentTutorialBinding extends LayoutBinding {
  /**
   * The base only tags the root; no view of this layout gets a field.
   */
  public FragmentTutorialBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
