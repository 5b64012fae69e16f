/*
 * Shows a full-screen flow whose screens come from the navigation host fragment with id
 * rate_host_fragment in activity_rate. The activity registers itself as a destination-change
 * listener, but its callback does nothing.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.zenvatix.bluetooth.sync.notifications.R;

import java.util.Objects;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

public final class RateActivity extends AppCompatActivity implements NavController.OnDestinationChangedListener {

    private NavController navController;

    @Override
    public void onDestinationChanged(NavController controller, NavDestination destination, Bundle args) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        // FLAG_FULLSCREEN hides the status bar while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        NavHostFragment navHost =
                (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.rate_host_fragment);
        // Throws a NullPointerException right away if the layout lacks the host fragment, rather
        // than failing later at getNavController.
        Objects.requireNonNull(navHost);
        navController = navHost.getNavController();
        if (navController != null) {
            navController.addOnDestinationChangedListener(this);
        }
    }
}
