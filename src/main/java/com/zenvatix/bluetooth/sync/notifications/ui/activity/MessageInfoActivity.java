/*
 * Shows the detail screen for one message. onCreate reads the theme id, title, message text and
 * icon bytes from the launching intent and decodes the icon. populateViews then applies the stored
 * theme whose id matches and fills the icon, text and back button. The extra keys and the PNG icon
 * bytes match what MessagesActivity.openMessageInfo puts into the intent.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;

import java.util.List;

import databinding.ActivityMessageInfoBinding;
import entity.Theme;

public class MessageInfoActivity extends AppCompatActivity {

    private String message;
    private String title;
    private Bitmap icon;
    private int themeId;

    private ActivityMessageInfoBinding binding;

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Scans every stored theme for the one with id themeId, reading the database on the calling
     * thread. If none matches, the layout's own colors stay. Theme color strings must be in a form
     * Color.parseColor accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
     */
    private void populateViews() {
        List<Theme> themes = App.getDatabase().themeDao().getAll();

        for (Theme theme : themes) {
            if (theme.getId() == themeId) {

                binding.titleText.setTextColor(Color.parseColor(theme.getTextColor()));

                // Two or more colors become a left-to-right gradient with one stop per color, so
                // three colors give three evenly spaced stops. A single color is set as a plain
                // background.
                if (theme.getColors().size() > 1) {
                    int[] colors = new int[theme.getColors().size()];
                    for (int i = 0; i < theme.getColors().size(); i++) {
                        colors[i] = Color.parseColor(theme.getColors().get(i));
                    }

                    GradientDrawable gd = new GradientDrawable(
                            GradientDrawable.Orientation.LEFT_RIGHT,
                            colors);
                    gd.setCornerRadius(0f);

                    binding.backgroundLayout.setBackground(gd);
                } else {
                    binding.backgroundLayout.setBackgroundColor(Color.parseColor(theme.getColors().get(0)));
                }
            }
        }

        // The icon is null when no ICON extra was sent or when BitmapFactory could not decode the
        // bytes, and both cases fall back to the launcher icon.
        if (icon != null) {
            binding.iconImage.setImageBitmap(icon);
        } else {
            binding.iconImage.setImageResource(R.mipmap.ic_launcher);
        }

        // A missing TITLE or MESSAGE extra leaves that view's layout text in place.
        if (message != null) {
            binding.messageText.setText(message);
        }

        if (title != null) {
            binding.titleText.setText(title);
        }

        binding.backButton.setOnClickListener(this::onBackClicked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding =
                DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_message_info, null, false);
        setContentView(binding.getRoot());

        // A missing THEME_ID extra gives 0, which then selects the theme with id 0 if one is
        // stored.
        themeId = getIntent().getIntExtra("THEME_ID", 0);
        title = getIntent().getStringExtra("TITLE");
        message = getIntent().getStringExtra("MESSAGE");

        byte[] bytes = getIntent().getByteArrayExtra("ICON");
        if (bytes != null) {
            icon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        populateViews();
    }
}
