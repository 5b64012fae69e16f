/*
 * Resolves nine views of an already-inflated root by id in the constructor, after passing the root
 * and DataBindingComponent to LayoutBinding. It exposes them as final fields for the caller to
 * wire up, and no inflation happens here.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvatix.bluetooth.sync.notifications.R;

/** Binding of layout/activity_find_device.xml: the views that FindDeviceActivity reads, found by id. */
public class ActivityFindDeviceBinding extends LayoutBinding {
  public final View btnClose;
  public final ImageView ivHeader;
  public final View btnScanner;
  public final View progressScanning;
  public final View tvPairedDevices;
  public final RecyclerView rvPairedDevices;
  public final View tvNoDevicesFound;
  public final RecyclerView rvFoundDevices;
  public final FrameLayout adContainer;

  public ActivityFindDeviceBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    btnClose = root.findViewById(R.id.btnClose);
    ivHeader = root.findViewById(R.id.ivHeader);
    btnScanner = root.findViewById(R.id.btnScanner);
    progressScanning = root.findViewById(R.id.progressScanning);
    tvPairedDevices = root.findViewById(R.id.tvPairedDevices);
    // Assigning to a RecyclerView field inserts a cast on the generic findViewById result. A view
    // of another type under this id therefore throws ClassCastException here rather than at first
    // use.
    rvPairedDevices = root.findViewById(R.id.rvPairedDevices);
    tvNoDevicesFound = root.findViewById(R.id.tvNoDevicesFound);
    rvFoundDevices = root.findViewById(R.id.rvFoundDevices);
    adContainer = root.findViewById(R.id.adContainer);
  }
}
