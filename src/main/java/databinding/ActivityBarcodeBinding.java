package databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenvatix.bluetooth.sync.notifications.R;

/** Binding of layout/activity_barcode.xml: the views that BarcodeActivity reads, found by id. */
public class ActivityBarcodeBinding extends ViewDataBinding {
  public final ImageView qrImage;

  public ActivityBarcodeBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    qrImage = root.findViewById(R.id.qrImage);
    setRootTag(root);
  }

  @Override
  protected void executeBindings() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean setVariable(int variableId, Object value) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
