package helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import com.zenvatix.bluetooth.sync.notifications.R;

import databinding.ChooseVibrationDialogBinding;

/**
 * Lets the user pick an app's vibration level; the level is the index of the option in
 * R.array.vibration_levels. Picking one closes the dialog and hands the level to the listener.
 */
public class VibrationDialog {

    public interface VibrationListener {
        void onVibrationSelected(int vibro);
    }

    private final AlertDialog dialog;

    public VibrationDialog(Context context, VibrationListener listener, int initialVibration) {
        ChooseVibrationDialogBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.choose_vibration_dialog, null, false);
        dialog = new AlertDialog.Builder(context).setView(binding.getRoot()).create();

        ((RadioButton) binding.vibrationGroup.getChildAt(initialVibration)).setChecked(true);
        binding.vibrationGroup.setOnCheckedChangeListener((group, checkedId) -> {
            dialog.dismiss();
            // The level is the checked button's position within the group, not its view id.
            listener.onVibrationSelected(group.indexOfChild(group.findViewById(checkedId)));
        });
    }

    public void show() {
        dialog.show();
    }
}
