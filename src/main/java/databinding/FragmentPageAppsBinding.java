package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout/fragment_page_apps.xml; no code reads its views. */
public class FragmentPageAppsBinding extends LayoutBinding {
  /**
   * The root is only tagged; this layout's views get no fields.
   */
  public FragmentPageAppsBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
