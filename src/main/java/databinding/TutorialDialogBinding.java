package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout/tutorial_dialog.xml; no code reads its views. */
public class TutorialDialogBinding extends LayoutBinding {
  /**
   * Passes through to the base, which tags the root; no view gets a field.
   */
  public TutorialDialogBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
