/*
 * Shows the second onboarding screen and moves the user forward when the next button is tapped.
 * onCreateView inflates the view binding and keeps it in a field. onViewCreated then checks that
 * field, wires the button, logs the screen-open analytics event and records step 2 in the shared
 * App.onboardingStep. Tapping the button asks the navigation controller hosting this fragment to
 * follow the action returned by OnboardingDirections.Companion.actionNext().
 */
package com.zenvatix.bluetooth.sync.notifications.ui.fragment.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

import com.zenvatix.bluetooth.sync.notifications.App;

import androidx.navigation.fragment.NavHostFragment;

import databinding.FragmentOnboardingWelcomeBinding;

import analytics.AnalyticsLogger;

public final class FragmentOnBoardingWelcome extends Fragment {

    /**
     * Set only in onCreateView, so it is null until then; any read before that throws instead of
     * returning null.
     */
    private FragmentOnboardingWelcomeBinding binding;

    private final void bindClickListeners() {
        FragmentOnboardingWelcomeBinding binding = this.binding;
        // A missing binding throws here, so the listener is never attached to a null view.
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        binding.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FragmentOnBoardingWelcome.onNextClicked(FragmentOnBoardingWelcome.this, view);
            }
        });
    }

    /**
     * Static so the anonymous listener can pass in the outer fragment; findNavController looks up
     * the controller of the navigation host this fragment sits in.
     */
    private static final void onNextClicked(FragmentOnBoardingWelcome fragmentOnBoardingWelcome, View view) {
        Intrinsics.checkNotNullParameter(fragmentOnBoardingWelcome, "this$0");
        NavHostFragment.findNavController(fragmentOnBoardingWelcome).navigate(OnboardingDirections.Companion.actionNext());
    }

    private final void checkBinding() {
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToParent is false because the fragment manager adds the returned root view to the
        // container itself.
        FragmentOnboardingWelcomeBinding inflatedBinding = FragmentOnboardingWelcomeBinding.inflate(layoutInflater, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflatedBinding, "inflate(inflater, container, false)");
        this.binding = inflatedBinding;
        if (inflatedBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflatedBinding = null;
        }
        ConstraintLayout constraintLayout = inflatedBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(constraintLayout, "binding.root");
        return constraintLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The binding must exist before bindClickListeners reads btnNext from it.
        checkBinding();
        bindClickListeners();
        // Runs each time the view is created, so returning to this screen through the back stack
        // logs the event and sets the step again.
        AnalyticsLogger.logEvent("s_watch_tutorial_screen2_open");
        App.onboardingStep = 2;
    }
}
