package databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;

import com.zenvatix.bluetooth.sync.notifications.R;

/** Binding of layout/activity_barcode.xml: the views that BarcodeActivity reads, found by id. */
public class ActivityBarcodeBinding extends LayoutBinding {
  public final ImageView qrImage;

  /**
   * root must already be inflated; qrImage is null if the layout lacks that id, and a
   * non-ImageView with that id throws ClassCastException here.
   */
  public ActivityBarcodeBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    qrImage = root.findViewById(R.id.qrImage);
  }
}
