/*
 * Collects twenty-one views of an already-inflated root, each looked up by id once in the
 * constructor and held in a final field, so callers reach them without repeated tree searches. The
 * superclass call runs first, then the lookups. Typed fields such as Button, EditText and TextView
 * cast the found view, and an id missing from the layout leaves its field null.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zenvatix.bluetooth.sync.notifications.R;

/** Binding of layout/activity_main.xml: the views that MainActivity reads, found by id. */
public class ActivityMainBinding extends LayoutBinding {
  /**
   * Fields typed only as View accept any view under their id. The narrower types need the layout's
   * view to be that class or a subclass.
   */
  public final FrameLayout contentFrame;
  public final View settingsButton;
  public final View websiteButton;
  public final View notificationSettingsButton;
  public final View premiumButton;
  public final View premiumLayout;
  public final View devicePanel;
  public final ImageView deviceImage;
  public final TextView deviceNameText;
  public final TextView statusText;
  public final View actionPanel;
  public final Button grantAccessButton;
  public final Button bluetoothButton;
  public final Button connectButton;
  public final View scannerButton;
  public final Button discoverButton;
  /**
   * The EditText and ImageButton lookups throw ClassCastException if the layout declares a plain
   * TextView or ImageView under these ids, since each is a subclass of those.
   */
  public final EditText messageInput;
  public final ImageButton sendButton;
  public final View crossPromo;
  public final View subscribeBanner;
  public final FrameLayout adBanner;

  public ActivityMainBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    contentFrame = root.findViewById(R.id.contentFrame);
    settingsButton = root.findViewById(R.id.settingsButton);
    websiteButton = root.findViewById(R.id.websiteButton);
    notificationSettingsButton = root.findViewById(R.id.notificationSettingsButton);
    premiumButton = root.findViewById(R.id.premiumButton);
    premiumLayout = root.findViewById(R.id.premiumLayout);
    devicePanel = root.findViewById(R.id.devicePanel);
    deviceImage = root.findViewById(R.id.deviceImage);
    deviceNameText = root.findViewById(R.id.deviceNameText);
    statusText = root.findViewById(R.id.statusText);
    actionPanel = root.findViewById(R.id.actionPanel);
    grantAccessButton = root.findViewById(R.id.grantAccessButton);
    bluetoothButton = root.findViewById(R.id.bluetoothButton);
    connectButton = root.findViewById(R.id.connectButton);
    scannerButton = root.findViewById(R.id.scannerButton);
    discoverButton = root.findViewById(R.id.discoverButton);
    messageInput = root.findViewById(R.id.messageInput);
    sendButton = root.findViewById(R.id.sendButton);
    crossPromo = root.findViewById(R.id.crossPromo);
    subscribeBanner = root.findViewById(R.id.subscribeBanner);
    adBanner = root.findViewById(R.id.adBanner);
  }
}
