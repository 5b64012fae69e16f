package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout/main_dialog.xml; no code reads its views. */
public class MainDialogBinding extends LayoutBinding {
  /**
   * Tags the root through the base; no views are looked up.
   */
  public MainDialogBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
