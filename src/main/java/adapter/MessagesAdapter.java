/*
 * Renders raw message strings, parsing each one with NotificationUtils.parse on every bind. A
 * string that does not parse shows as the text, with an empty title and theme id 0. A non-empty
 * icon field is Base64-decoded into a bitmap; otherwise the launcher icon is used. Colours come
 * from the theme in the constructor's list whose id matches, and a tap sends the same icon, id,
 * title and text to the listener.
 */
package adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

import entity.Theme;

/**
 * The messages received from the watch, one row each, in the colours of the theme each message
 * names. A frame still waiting for its closing chunk is shown as it stands.
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    /**
     * Receives exactly what the row shows; the icon is null when none was decoded.
     */
    public interface OnMessageClickListener {
        void onMessageClick(Bitmap icon, int themeId, String title, String message);
    }

    private final List<Theme> themes;
    private final OnMessageClickListener listener;
    /**
     * Starts empty so getItemCount is 0 before setMessages. setMessages keeps the caller's list
     * rather than copying it.
     */
    private List<String> messages = new ArrayList<>();

    public MessagesAdapter(List<Theme> themes, OnMessageClickListener listener) {
        this.themes = themes;
        this.listener = listener;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NotificationUtils.Message message = NotificationUtils.parse(messages.get(position));
        String title = message == null ? "" : message.getTitle();
        String text = message == null ? messages.get(position) : message.getText();
        int themeId = message == null ? 0 : message.getTheme();
        Bitmap icon = null;
        // An empty icon field means no icon. decodeByteArray returns null for bytes it cannot
        // decode, which falls through to the launcher icon.
        if (message != null && !message.getIcon().isEmpty()) {
            byte[] bytes = Base64.decode(message.getIcon(), Base64.DEFAULT);
            icon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        holder.title.setText(title);
        holder.text.setText(text);
        if (icon != null) {
            holder.icon.setImageBitmap(icon);
        } else {
            holder.icon.setImageResource(R.mipmap.ic_launcher);
        }
        // Scans every theme, so if two share an id the later one's colours win. No match leaves
        // the row's background and text colours as they were.
        for (Theme theme : themes) {
            if (theme.getId() == themeId) {
                List<String> colors = theme.getColors();
                // GradientDrawable needs at least two stops, so a short list repeats its last
                // colour. Colours [A] become {A, A}, while [A, B, C] stay three stops.
                int[] values = new int[Math.max(2, colors.size())];
                for (int i = 0; i < values.length; i++) {
                    values[i] = Color.parseColor(colors.get(Math.min(i, colors.size() - 1)));
                }
                holder.itemView.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, values));
                holder.title.setTextColor(Color.parseColor(theme.getTextColor()));
                holder.text.setTextColor(Color.parseColor(theme.getTextColor()));
            }
        }

        // An effectively final copy is needed for the lambda, because icon is reassigned above.
        Bitmap clickedIcon = icon;
        holder.itemView.setOnClickListener(v -> listener.onMessageClick(clickedIcon, themeId, title, text));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.messageIcon);
            title = itemView.findViewById(R.id.messageTitle);
            text = itemView.findViewById(R.id.messageText);
        }
    }
}
