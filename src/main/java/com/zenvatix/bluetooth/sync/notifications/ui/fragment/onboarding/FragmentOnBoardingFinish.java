package com.zenvatix.bluetooth.sync.notifications.ui.fragment.onboarding;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zenvatix.bluetooth.sync.notifications.ui.activity.OnBoardingActivity;

/**
 * The end of the onboarding graph, reached through its action_next: it hands over to
 * OnBoardingActivity.finishOnboarding().
 */
public final class FragmentOnBoardingFinish extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs after super.onCreate. If the host is not an OnBoardingActivity, the cast throws
        // ClassCastException.
        super.onCreate(savedInstanceState);
        ((OnBoardingActivity) requireActivity()).finishOnboarding();
    }
}
