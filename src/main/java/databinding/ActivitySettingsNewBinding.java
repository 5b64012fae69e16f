package databinding;

import android.view.View;
import android.widget.Switch;

import androidx.databinding.DataBindingComponent;

import com.zenvatix.bluetooth.sync.notifications.R;

/** Binding of layout/activity_settings_new.xml: the views that SettingsActivityNew reads, found by id. */
public class ActivitySettingsNewBinding extends LayoutBinding {
  public final Switch autoConnectSwitch;

  public ActivitySettingsNewBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    // The layout's autoConnectSwitch must be an android.widget.Switch; a SwitchCompat or
    // SwitchMaterial there fails this cast.
    autoConnectSwitch = root.findViewById(R.id.autoConnectSwitch);
  }
}
