package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.zenvatix.bluetooth.sync.notifications.R;

import java.util.Objects;

import s0.m_2;
import s0.q_2;

/**
 * A full-screen host for the rating navigation graph. It registers itself with the controller.
 */
public final class RateActivity extends AppCompatActivity implements m_2.c_2 {

    private m_2 navController;

    /**
     * Destination changes are ignored.
     */
    @Override
    public void L(m_2 controller, q_2 destination, Bundle args) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        NavHostFragment navHost =
                (NavHostFragment) i0().h0(R.id.rate_host_fragment);
        // A missing host fragment throws NullPointerException here.
        Objects.requireNonNull(navHost);
        navController = navHost.X1();
        m_2 controller = navController;
        if (controller != null) {
            controller.p(this);
        }
    }
}
