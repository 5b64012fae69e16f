/*
 * Shows the activity_lighter layout with the window brightness set to full (1.0f), which overrides
 * the system brightness only while this window is on screen.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvatix.bluetooth.sync.notifications.R;

public class LighterActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lighter);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = 1.0f;
        getWindow().setAttributes(layoutParams);
    }
}
