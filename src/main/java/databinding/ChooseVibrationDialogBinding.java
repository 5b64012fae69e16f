package databinding;

import android.view.View;
import android.widget.RadioGroup;

import androidx.databinding.DataBindingComponent;

import com.zenvatix.bluetooth.sync.notifications.R;

/** Binding of layout/choose_vibration_dialog.xml: the views that VibrationDialog reads, found by id. */
public class ChooseVibrationDialogBinding extends LayoutBinding {
  public final RadioGroup vibrationGroup;

  public ChooseVibrationDialogBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    vibrationGroup = root.findViewById(R.id.vibrationGroup);
  }
}
