/*
 * Binds a list of Theme rows to grid cells, drawing each preview from the theme's colour strings.
 * The check mark follows selectedThemeId, which only setSelected changes; a tap just hands the
 * theme to the listener and does not move the check. setThemes and setSelected each redraw every
 * cell. Color.parseColor throws IllegalArgumentException for a string it cannot parse, so stored
 * colours must be in a form it accepts.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvatix.bluetooth.sync.notifications.R;

import java.util.ArrayList;
import java.util.List;

import billing.AdPolicy;
import entity.Theme;
import themes.ThemeRegistry;

/**
 * Grid of the stored themes: each cell shows the theme's background and text colour, a check on
 * the selected one and a VIP badge on those that need premium.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {

    public interface OnThemeSelectedListener {
        void onThemeSelected(Theme theme);
    }

    private final Context context;
    private final OnThemeSelectedListener listener;
    private List<Theme> themes = new ArrayList<>();
    /**
     * Compared with Theme.getId on each bind; no cell shows a check when no theme has this id.
     */
    private int selectedThemeId;

    public ThemeAdapter(int selectedThemeId, Context context, OnThemeSelectedListener listener) {
        this.selectedThemeId = selectedThemeId;
        this.context = context;
        this.listener = listener;
    }

    public void setThemes(List<Theme> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    /**
     * Redraws everything, because the positions of the old and new checked cells are not tracked.
     */
    public void setSelected(int themeId) {
        selectedThemeId = themeId;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Theme theme = themes.get(position);
        List<String> colors = theme.getColors();
        // Two or more colours make a left-to-right gradient with one stop each; a single colour is
        // painted flat.
        if (colors.size() > 1) {
            int[] values = new int[colors.size()];
            for (int i = 0; i < colors.size(); i++) {
                values[i] = Color.parseColor(colors.get(i));
            }
            holder.preview.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, values));
        } else {
            holder.preview.setBackgroundColor(Color.parseColor(colors.get(0)));
        }
        holder.sample.setTextColor(Color.parseColor(theme.getTextColor()));
        holder.check.setVisibility(theme.getId() == selectedThemeId ? View.VISIBLE : View.GONE);
        // The badge is hidden for an ad-free user and for any id in ThemeRegistry.premiumThemeIds,
        // and shown otherwise.
        holder.vip.setVisibility(AdPolicy.isAdFree() || ThemeRegistry.premiumThemeIds.contains(theme.getId())
                ? View.GONE : View.VISIBLE);
        // The whole cell is the tap target, and the bound Theme object is passed on as is.
        holder.itemView.setOnClickListener(v -> listener.onThemeSelected(theme));
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View preview;
        final TextView sample;
        final ImageView check;
        final ImageView vip;

        ViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.themePreview);
            sample = itemView.findViewById(R.id.themeSample);
            check = itemView.findViewById(R.id.themeCheck);
            vip = itemView.findViewById(R.id.themeVip);
        }
    }
}
