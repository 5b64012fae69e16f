/*
 * Shows the auto-connect switch, starting from the stored value. Each toggle stores the new value
 * and commits it at once.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;

import databinding.ActivitySettingsNewBinding;

/**
 * The settings that BlueService reads and no other screen sets: whether it reconnects to the last
 * watch on its own.
 */
public class SettingsActivityNew extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and then set as the content, so the layout's root becomes the
        // whole screen.
        ActivitySettingsNewBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_settings_new, null, false);
        setContentView(binding.getRoot());
        setTitle(R.string.label_settings);
        // The stored value is set before the listener is attached, so this initial setChecked does
        // not trigger a write.
        binding.autoConnectSwitch.setChecked(App.getPrefs().isAutoConnectEnabled());
        binding.autoConnectSwitch.setOnCheckedChangeListener((button, checked) -> {
            App.getPrefs().setAutoConnectEnabled(checked);
            // The blocking commit runs on the main thread with each toggle.
            App.getPrefs().save();
        });
    }
}
