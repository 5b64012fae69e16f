package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout/fragment_instruction.xml; no code reads its views. */
public class FragmentInstructionBinding extends LayoutBinding {
  /**
   * Only tags the root through the base class; no view is looked up.
   */
  public FragmentInstructionBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
