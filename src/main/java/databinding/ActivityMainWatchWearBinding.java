/*
 * Resolves thirteen views of an already-inflated root by id in the constructor and keeps them in
 * final fields, after first passing the root and DataBindingComponent to LayoutBinding.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.zenvatix.bluetooth.sync.notifications.R;

/** Binding of layout/activity_main_watch_wear.xml: the views that MainActivitySmartWatch reads, found by id. */
public class ActivityMainWatchWearBinding extends LayoutBinding {
  public final View bluetoothStateView;
  public final TextView tvDeviceName;
  public final TextView tvStatus;
  /**
   * btnBluetooth is typed ImageView, unlike the other btn fields here, so its id must name an
   * ImageView or a subclass in the layout.
   */
  public final ImageView btnBluetooth;
  public final TextView tvBluetoothToggle;
  public final View btnDiscover;
  public final TextView tvDiscover;
  public final View btnBarcode;
  public final View tvBarcode;
  public final View btnMenu;
  public final View tvMenu;
  public final View tutorialBluetooth;
  public final View tutorialDiscover;

  public ActivityMainWatchWearBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    bluetoothStateView = root.findViewById(R.id.bluetoothStateView);
    tvDeviceName = root.findViewById(R.id.tvDeviceName);
    tvStatus = root.findViewById(R.id.tvStatus);
    btnBluetooth = root.findViewById(R.id.btnBluetooth);
    tvBluetoothToggle = root.findViewById(R.id.tvBluetoothToggle);
    btnDiscover = root.findViewById(R.id.btnDiscover);
    tvDiscover = root.findViewById(R.id.tvDiscover);
    btnBarcode = root.findViewById(R.id.btnBarcode);
    tvBarcode = root.findViewById(R.id.tvBarcode);
    btnMenu = root.findViewById(R.id.btnMenu);
    tvMenu = root.findViewById(R.id.tvMenu);
    // These two fields drop the ll prefix of their ids, so code and layout refer to the same views
    // by different names: llTutorialBluetooth and llTutorialDiscover.
    tutorialBluetooth = root.findViewById(R.id.llTutorialBluetooth);
    tutorialDiscover = root.findViewById(R.id.llTutorialDiscover);
  }
}
