/*
 * Lets the user choose a notification theme, either as the global default or for one app package
 * passed in "PACKAGE". The current theme id comes from the package's stored AppNotification row if
 * one exists, otherwise from prefs, and is handed to a three-column grid adapter. Tapping a theme
 * in the grid saves it immediately. The apply button saves pendingTheme, which is taken from
 * ThemeRegistry.packageThemeIndex for the target package. Either save first passes canUseTheme,
 * then writes prefs for "DEFAULT" or replaces all of the package's rows with one new row, and
 * finally refreshes the adapter selection and the preview.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;

import billing.AdPolicy;

import adapter.ThemeAdapter;

import feedback.EventTracker;

import java.util.List;
import java.util.Map;

import entity.AppNotification;
import entity.Theme;

import databinding.ActivityChooseThemeBinding;

import themes.ThemeRegistry;

public class ChooseThemeActivity extends AppCompatActivity {
    private ActivityChooseThemeBinding binding;
    private List<Theme> themes;
    private ThemeAdapter themeAdapter;
    private int selectedTheme;
    private String targetPackage;
    /**
     * -1 means no preview entry was found; applyPendingTheme returns early in that case.
     */
    private int pendingTheme = -1;

    /**
     * Returns true when the user is ad-free or the id is in premiumThemeIds. Otherwise it tracks
     * event 0 for this activity and returns false, and callers then stop without saving.
     */
    private boolean canUseTheme(int themeId) {
        if (AdPolicy.isAdFree() || ThemeRegistry.premiumThemeIds.contains(themeId)) {
            return true;
        }
        EventTracker.getInstance().track(this, 0);
        return false;
    }

    /**
     * Looks up the preview entry for targetPackage. With no entry, the hint is hidden and
     * pendingTheme keeps its previous value, which is -1 on the first call.
     */
    private void updateThemePreview() {
        Map<String, Integer> packageThemeIndex = ThemeRegistry.packageThemeIndex;
        if (!packageThemeIndex.containsKey(targetPackage)) {
            binding.themeHint.setVisibility(View.GONE);
            return;
        }
        pendingTheme = packageThemeIndex.get(targetPackage);

        // pendingTheme is used as a position in the themes list. For example, a value of 2 picks
        // the third theme returned by themeDao().getAll().
        Theme theme = themes.get(pendingTheme);

        // All four dots are tinted with the same theme colour.
        binding.colorDot1.getBackground().setColorFilter(Color.parseColor(theme.getColorHex()), PorterDuff.Mode.SRC_IN);
        binding.colorDot2.getBackground().setColorFilter(Color.parseColor(theme.getColorHex()), PorterDuff.Mode.SRC_IN);
        binding.colorDot3.getBackground().setColorFilter(Color.parseColor(theme.getColorHex()), PorterDuff.Mode.SRC_IN);
        binding.colorDot4.getBackground().setColorFilter(Color.parseColor(theme.getColorHex()), PorterDuff.Mode.SRC_IN);

        // The VIP icon is shown by default here; the checks below then hide it or replace it with
        // a check mark.
        binding.vipIcon.setVisibility(View.VISIBLE);
        binding.vipIcon.setImageResource(R.drawable.vip_button);
        binding.vipIcon.setBackground(null);

        binding.applyButton.setBackground(null);

        // Two or more colours become a left-to-right gradient, so ["#FF0000", "#0000FF"] runs from
        // red to blue. A single colour is applied as a flat background.
        if (theme.getColors().size() > 1) {
            int[] colors = new int[theme.getColors().size()];
            for (int i = 0; i < theme.getColors().size(); i++) {
                colors[i] = Color.parseColor(theme.getColors().get(i));
            }
            GradientDrawable gradient = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    colors
            );
            gradient.setCornerRadius(0f);
            binding.previewBackground.setBackground(gradient);
        } else {
            binding.previewBackground.setBackgroundColor(Color.parseColor(theme.getColors().get(0)));
        }

        if (ThemeRegistry.premiumThemeIds.contains(theme.getId())
                || AdPolicy.isAdFree()) {
            binding.vipIcon.setVisibility(View.GONE);
        }
        // When the saved selection equals the preview entry, the check mark and active backgrounds
        // override the VIP state set above.
        if (selectedTheme == pendingTheme) {
            binding.vipIcon.setVisibility(View.VISIBLE);
            binding.vipIcon.setImageResource(R.drawable.ic_check_16dp);
            binding.vipIcon.setBackgroundResource(R.drawable.theme_active_check_bg);
            binding.applyButton.setBackgroundResource(R.drawable.theme_active_bg);
        }
    }

    private void setupThemeList() {
        binding.themeRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        themeAdapter = new ThemeAdapter(selectedTheme, this, new ThemeAdapter.OnThemeSelectedListener() {
            @Override
            public void onThemeSelected(Theme theme) {
                if (!canUseTheme(theme.getId())) {
                    return;
                }
                selectedTheme = theme.getId();
                // "DEFAULT" is matched without regard to case.
                if (targetPackage.equalsIgnoreCase("DEFAULT")) {
                    App.getPrefs().setSelectedTheme(selectedTheme);
                    App.getPrefs().save();
                } else {
                    // Every existing row for the package is deleted before one new row is
                    // inserted, so the package ends up with exactly one theme row.
                    List<AppNotification> config = App.getDatabase().getNotificationDao().findByPackage(targetPackage);
                    if (config.size() > 0) {
                        App.getDatabase().getNotificationDao().delete(config.toArray(new AppNotification[config.size()]));
                    }
                    App.getDatabase().getNotificationDao().insert(new AppNotification(selectedTheme, targetPackage));
                }
                themeAdapter.setSelected(selectedTheme);
                updateThemePreview();
            }
        });
        themeAdapter.setThemes(themes);
        binding.themeRecycler.setAdapter(themeAdapter);
    }

    private void initViews() {
        binding.backButton.setColorFilter(Color.BLACK);
        binding.closeButton.setColorFilter(getResources().getColor(R.color.colorButton1));
        // themes must be loaded before updateThemePreview indexes into it, and selectedTheme must
        // be set before setupThemeList passes it to the adapter.
        themes = App.getDatabase().themeDao().getAll();
        final List<AppNotification> config = App.getDatabase().getNotificationDao().findByPackage(targetPackage);
        // When a package has several rows, the first one's theme id is used.
        selectedTheme = config.size() > 0 ? config.get(0).getThemeId() : App.getPrefs().getSelectedTheme();
        updateThemePreview();
        setupThemeList();
        binding.backButton.setOnClickListener(view -> {
            goBack();
        });
        binding.closeButton.setOnClickListener(view -> {
            goBack();
        });
        binding.applyButton.setOnClickListener(view -> {
            applyPendingTheme();
        });

    }

    protected void goBack() {
        onBackPressed();
    }

    protected void applyPendingTheme() {
        if (pendingTheme == -1) {
            return;
        }
        if (!canUseTheme(pendingTheme)) {
            return;
        }
        selectedTheme = pendingTheme;

        if (targetPackage.equalsIgnoreCase("DEFAULT")) {
            App.getPrefs().setSelectedTheme(selectedTheme);
            App.getPrefs().save();
        } else {
            List<AppNotification> config = App.getDatabase().getNotificationDao().findByPackage(targetPackage);
            if (config.size() > 0) {
                App.getDatabase().getNotificationDao().delete(config.toArray(new AppNotification[config.size()]));
            }
            App.getDatabase().getNotificationDao().insert(new AppNotification(selectedTheme, targetPackage));
        }
        themeAdapter.setSelected(selectedTheme);
        updateThemePreview();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_choose_theme, null, false);
        setContentView(binding.getRoot());

        // A missing extra falls back to "DEFAULT", which routes saves to prefs instead of the
        // database.
        targetPackage = getIntent().getStringExtra("PACKAGE");
        if (targetPackage == null) {
            targetPackage = "DEFAULT";
        }
        initViews();
    }
}
