/*
 * Hosts a navigation graph full screen and routes to a start screen chosen by the "OPEN_TYPE"
 * intent extra. Four values lead to the tutorial route, "tutorial_after_year_month_longread" leads
 * to the longread route, and any other non-empty value leads to the trial route, with the value
 * passed along each time. A missing or empty extra closes the activity at once. Destination
 * changes are subscribed to, but the callback does nothing.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.utils.ClickUtils;

import java.util.Objects;

public final class BillingActivity extends AppCompatActivity implements NavController.OnDestinationChangedListener {
    private NavController navController;
    /**
     * This holds an empty string rather than null once onCreate has run.
     */
    private String openType = "";

    @Override
    public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_before_tutorial);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.trial_before_host_fragment);
        // Throws NullPointerException straight away if the layout has no host fragment with that
        // id.
        Objects.requireNonNull(navHostFragment);
        this.navController = navHostFragment.getNavController();
        if (navController != null) {
            navController.addOnDestinationChangedListener(this);
        }

        // This local shadows the field. It is normalised from null to "" and then copied into the
        // field.
        String openType = getIntent().getStringExtra("OPEN_TYPE");
        if (openType == null) {
            openType = "";
        }
        this.openType = openType;
        if (openType.length() > 0) {
            // Matching is exact and case-sensitive, so a value like "Inside" falls through to the
            // trial route.
            if (this.openType.equals("tutorial_after_month") || this.openType.equals("tutorial_after_year") || this.openType.equals("inside") || this.openType.equals("on_launch")) {
                if (navController != null) {
                    ClickUtils.navigateToTutorial(navController, this.openType);
                }
            } else if (this.openType.equals("tutorial_after_year_month_longread")) {
                if (navController != null) {
                    ClickUtils.navigateToLongread(navController, this.openType);
                }
            } else {
                if (navController != null) {
                    // Example: an OPEN_TYPE of "promo" lands here and navigates to the trial route
                    // with "promo".
                    ClickUtils.navigateToTrial(navController, this.openType);
                }
            }
        } else {
            // The activity closes without navigating when the extra is absent or empty.
            finish();
        }
    }
}
