/*
 * Looks up two views of an already-inflated root by id in the constructor, after handing the root
 * and DataBindingComponent to LayoutBinding. Either field is null if its id is absent from the
 * layout.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.zenvatix.bluetooth.sync.notifications.R;

/** Binding of layout/activity_menu_smart_watch.xml: the views that MenuActivitySmartWatch reads, found by id. */
public class ActivityMenuSmartWatchBinding extends LayoutBinding {
  public final View btnBack;
  public final View btnLighter;

  public ActivityMenuSmartWatchBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    btnBack = root.findViewById(R.id.btnBack);
    btnLighter = root.findViewById(R.id.btnLighter);
  }
}
