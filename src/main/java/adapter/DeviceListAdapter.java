package adapter;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

/**
 * A list of Bluetooth devices, one line each: the best known name and the address. A tap hands the
 * device to the listener. The list and the name map are shared with the caller, which notifies
 * this adapter when it changes them.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.Holder> {

    public interface Listener {
        void onClick(BluetoothDevice device);
    }

    private final List<BluetoothDevice> devices;
    /**
     * Keyed by device address. An empty or missing entry falls back to the device's own name.
     */
    private final Map<String, String> names;
    private final Listener listener;

    public DeviceListAdapter(List<BluetoothDevice> devices, Map<String, String> names, Listener listener) {
        this.devices = devices;
        this.names = names;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 16dp converted to pixels. At density 2.0 this gives 32px left and right and 16px top and
        // bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BluetoothDevice device = devices.get(position);
        // Two lines: the name, then the address. When nothing better is known, the name is the
        // address itself.
        holder.text.setText(nameOf(device) + "\n" + device.getAddress());
        holder.text.setOnClickListener(v -> listener.onClick(device));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /** The name from the map, else the device's own name, else its address. */
    String nameOf(BluetoothDevice device) {
        String name = names.get(device.getAddress());
        if (TextUtils.isEmpty(name)) {
            try {
                // Without the connect permission this throws instead of returning a name. The
                // address is used then.
                name = device.getName();
            } catch (SecurityException noConnectPermission) {
                name = null;
            }
        }
        return TextUtils.isEmpty(name) ? device.getAddress() : name;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
