package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of layout/activity_home.xml; no code reads its views. */
public class ActivityHomeBinding extends LayoutBinding {
  /**
   * Only passes the arguments to LayoutBinding; this class adds no view fields.
   */
  public ActivityHomeBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
