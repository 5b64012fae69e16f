/*
 * Shows one row per AppInfo with its icon, name, vibration label and a forwarding switch, and
 * passes each tap to a Listener. The disabled set built by setNotifyApps decides every switch's
 * state, and setApps, setNotifyApps and updateVibration each redraw the rows they touch. Either
 * setter can run first, because each bind reads both the app list and the disabled set.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvatix.bluetooth.sync.notifications.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import entity.NotifyApp;
import model.AppInfo;

/**
 * One row per launcher app: a switch for forwarding its notifications (on unless the app has a
 * NotifyApp row), its theme and its vibration level.
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {

    /**
     * Each switch toggle arrives as a one-element list with the new checked state. The adapter
     * does not change disabledPackages itself, so a rebind shows the old state until the caller
     * passes fresh rows to setNotifyApps.
     */
    public interface Listener {
        void onAppsChanged(List<AppInfo> apps, boolean selected);

        void onThemeClicked(String packageName);

        /**
         * The position is read when the tap happens and is meant for updateVibration once a level
         * is picked.
         */
        void onVibrationClicked(String packageName, int position);
    }

    private final Listener listener;
    private final Context context;
    private List<AppInfo> apps;
    /**
     * Holds package names that have a NotifyApp row; their switches show off. Because it is a
     * HashSet, duplicate rows collapse.
     */
    private final Set<String> disabledPackages = new HashSet<>();

    public AppsAdapter(List<AppInfo> apps, Listener listener, Context context) {
        this.apps = apps;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Replaces the set rather than merging into it. An empty list turns every switch on.
     */
    public void setNotifyApps(List<NotifyApp> notifyApps) {
        disabledPackages.clear();
        for (NotifyApp notifyApp : notifyApps) {
            disabledPackages.add(notifyApp.getPackageName());
        }
        notifyDataSetChanged();
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    /**
     * Writes into the AppInfo held in the shared list. A position outside the list throws from
     * List.get.
     */
    public void updateVibration(int position, int vibration) {
        apps.get(position).setVibration(vibration);
        notifyItemChanged(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppInfo app = apps.get(position);
        holder.icon.setImageDrawable(app.getIcon());
        holder.name.setText(app.getName());
        String[] levels = context.getResources().getStringArray(R.array.vibration_levels);
        // Clamps the stored level into the array's range. With three labels, level 5 shows index 2
        // and level -1 shows index 0.
        holder.vibration.setText(levels[Math.max(0, Math.min(app.getVibration(), levels.length - 1))]);
        // Detaches the old listener before setChecked. Otherwise a recycled holder would fire the
        // previous row's listener, with its stale app, while being rebound.
        holder.enabled.setOnCheckedChangeListener(null);
        holder.enabled.setChecked(!disabledPackages.contains(app.getPackageName()));
        holder.enabled.setOnCheckedChangeListener((button, checked) ->
                listener.onAppsChanged(Collections.singletonList(app), checked));
        holder.theme.setOnClickListener(v -> listener.onThemeClicked(app.getPackageName()));
        // Reads getAdapterPosition at click time rather than the bind position, because rows can
        // move. It is RecyclerView.NO_POSITION while the holder is detached or a layout is
        // pending.
        holder.vibration.setOnClickListener(v ->
                listener.onVibrationClicked(app.getPackageName(), holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView theme;
        final TextView vibration;
        final CompoundButton enabled;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.appIcon);
            name = itemView.findViewById(R.id.appName);
            theme = itemView.findViewById(R.id.appTheme);
            vibration = itemView.findViewById(R.id.appVibration);
            enabled = itemView.findViewById(R.id.appEnabled);
        }
    }
}
