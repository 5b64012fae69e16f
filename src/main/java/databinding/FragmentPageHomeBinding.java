package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout/fragment_page_home.xml; no code reads its views. */
public class FragmentPageHomeBinding extends LayoutBinding {
  /**
   * Only the root is tagged by the base; no field holds a view.
   */
  public FragmentPageHomeBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
