/*
 * Menu screen with two actions. Back goes through onBackPressed, so it behaves like the system
 * back key, and Lighter starts LighterActivity on top of this screen.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.zenvatix.bluetooth.sync.notifications.R;

import databinding.ActivityMenuSmartWatchBinding;

public class MenuActivitySmartWatch extends AppCompatActivity {
    private ActivityMenuSmartWatchBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding =
                DataBindingUtil.inflate(getLayoutInflater(),
                        R.layout.activity_menu_smart_watch, null, false);
        setContentView(binding.getRoot());
        // The binding is inflated without a parent and then set as content, so these listeners
        // attach to the views actually shown.
        binding.btnBack.setOnClickListener(this::onBackClicked);
        binding.btnLighter.setOnClickListener(this::onLighterClicked);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onLighterClicked(View view) {
        openLighterActivity();
    }

    protected void openLighterActivity() {
        Intent intent = new Intent(this, LighterActivity.class);
        startActivity(intent);
    }

}
