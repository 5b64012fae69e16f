/*
 * Resolves ten views of an already-inflated root by id once in the constructor, after passing the
 * root and DataBindingComponent to LayoutBinding, and exposes them as final fields. The lookups
 * run in declaration order, but they have no side effects on each other, so reordering them
 * changes nothing.
 */
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvatix.bluetooth.sync.notifications.R;

/** Binding of layout/activity_notification_settings.xml: the views that NotificationSettingsActivity reads, found by id. */
public class ActivityNotificationSettingsBinding extends LayoutBinding {
  public final View homeButton;
  public final View themeButton;
  public final View websiteButton;
  public final View settingsButton;
  public final View permissionButton;
  /**
   * searchEdit, toggleAllButton, appsList and adContainer carry narrower types. Their ids must
   * name an EditText, ImageView, RecyclerView and FrameLayout (or subclasses) in the layout.
   */
  public final EditText searchEdit;
  public final ImageView toggleAllButton;
  public final View progressBar;
  public final RecyclerView appsList;
  public final FrameLayout adContainer;

  public ActivityNotificationSettingsBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    homeButton = root.findViewById(R.id.homeButton);
    themeButton = root.findViewById(R.id.themeButton);
    websiteButton = root.findViewById(R.id.websiteButton);
    settingsButton = root.findViewById(R.id.settingsButton);
    permissionButton = root.findViewById(R.id.permissionButton);
    searchEdit = root.findViewById(R.id.searchEdit);
    toggleAllButton = root.findViewById(R.id.toggleAllButton);
    progressBar = root.findViewById(R.id.progressBar);
    appsList = root.findViewById(R.id.appsList);
    adContainer = root.findViewById(R.id.adContainer);
  }
}
