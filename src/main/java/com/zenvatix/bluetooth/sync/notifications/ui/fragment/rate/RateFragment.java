/*
 * Shows a five-star rating screen, then either starts the Play in-app review or moves on. The
 * rating field is shared state: each star's click handler writes its number there and calls
 * updateRatingViews, which redraws stars, illustration, texts and button label from it. The OK
 * button reads the same field; above 3 it calls requestReview, otherwise navigateToNext.
 * requestReview chains two asynchronous Play tasks, requestReviewFlow then launchReviewFlow, and
 * their completion callbacks mark the app as rated and close the activity. Pressing back also
 * closes the activity.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.fragment.rate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.material.button.MaterialButton;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.utils.ClickUtils;

import com.google.android.play.core.review.ReviewManager;

import com.google.android.gms.tasks.Task;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import androidx.navigation.fragment.NavHostFragment;

import databinding.FragmentRateBinding;

public final class RateFragment extends Fragment {

    private FragmentRateBinding binding;
    /**
     * Starts at 5, so before any tap all five stars are filled, the button reads "rate", and OK
     * goes to the review flow. The star handlers only ever set it to a value from 1 to 5.
     */
    private int rating = 5;

    /**
     * Leaves this screen through the navigation action from RateFragmentDirections, keeping the
     * activity open.
     */
    private final void navigateToNext() {
        NavHostFragment.findNavController(this).navigate(RateFragmentDirections.Companion.actionNext());
    }

    /**
     * Needs the binding from onCreateView. Each handler is a Kotlin Function0 whose invoke returns
     * Unit.INSTANCE, as Kotlin callers expect.
     */
    private final void bindStarClicks() {
        FragmentRateBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        AppCompatImageView ivStar1 = binding.ivStar1;
        Intrinsics.checkNotNullExpressionValue(ivStar1, "ivStar1");
        // For example, tapping the third star sets rating to 3, and the redraw fills stars one to
        // three and shows the three-star texts.
        ClickUtils.click(ivStar1, new Function0() {
            @Override
            public Object invoke() {
                performAction();
                return Unit.INSTANCE;
            }

            public final void performAction() {
                rating = 1;
                updateRatingViews();
            }
        });

        AppCompatImageView ivStar2 = binding.ivStar2;
        Intrinsics.checkNotNullExpressionValue(ivStar2, "ivStar2");
        ClickUtils.click(ivStar2, new Function0() {
            @Override
            public Object invoke() {
                performAction();
                return Unit.INSTANCE;
            }

            public final void performAction() {
                rating = 2;
                updateRatingViews();
            }
        });

        AppCompatImageView ivStar3 = binding.ivStar3;
        Intrinsics.checkNotNullExpressionValue(ivStar3, "ivStar3");
        ClickUtils.click(ivStar3, new Function0() {
            @Override
            public Object invoke() {
                performAction();
                return Unit.INSTANCE;
            }

            public final void performAction() {
                rating = 3;
                updateRatingViews();
            }
        });

        AppCompatImageView ivStar4 = binding.ivStar4;
        Intrinsics.checkNotNullExpressionValue(ivStar4, "ivStar4");
        ClickUtils.click(ivStar4, new Function0() {
            @Override
            public Object invoke() {
                performAction();
                return Unit.INSTANCE;
            }

            public final void performAction() {
                rating = 4;
                updateRatingViews();
            }
        });

        AppCompatImageView ivStar5 = binding.ivStar5;
        Intrinsics.checkNotNullExpressionValue(ivStar5, "ivStar5");
        ClickUtils.click(ivStar5, new Function0() {
            @Override
            public Object invoke() {
                performAction();
                return Unit.INSTANCE;
            }

            public final void performAction() {
                rating = 5;
                updateRatingViews();
            }
        });

        MaterialButton btnOk = binding.btnOk;
        Intrinsics.checkNotNullExpressionValue(btnOk, "btnOk");
        ClickUtils.click(btnOk, new Function0() {
            @Override
            public Object invoke() {
                performAction();
                return Unit.INSTANCE;
            }

            // High ratings go to the in-app review, low ones move on
            public final void performAction() {
                // The test is strictly greater than 3: a rating of 4 or 5 starts the review, while
                // 3 navigates on like 1 and 2.
                if (rating > 3) {
                    requestReview();
                } else {
                    navigateToNext();
                }
            }
        });
    }

    /**
     * Draws the first state from the default rating before any star is tapped.
     */
    private final void initRatingViews() {
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        updateRatingViews();
    }

    private final void requestReview() {
        // The manager is built from the hosting activity and is passed on to the completion
        // callback, which needs it to launch the flow.
        ReviewManager manager = ReviewManagerFactory.create(requireActivity());
        Intrinsics.checkNotNullExpressionValue(manager, "create(requireActivity())");
        Task request = manager.requestReviewFlow();
        Intrinsics.checkNotNullExpressionValue(request, "manager.requestReviewFlow()");
        // Completion arrives asynchronously, possibly after the user has left the screen, hence
        // the isAdded checks in the callbacks.
        request.addOnCompleteListener(task -> RateFragment.requestReviewFlowCompleted(manager, this, task));
    }

    private static final void requestReviewFlowCompleted(ReviewManager manager, RateFragment rateFragment, Task task) {
        Intrinsics.checkNotNullParameter(manager, "$manager");
        Intrinsics.checkNotNullParameter(rateFragment, "this$0");
        Intrinsics.checkNotNullParameter(task, "task");
        // If no ReviewInfo arrives, or the screen was closed meanwhile, the app is still marked
        // rated and the activity, if any, closes. On this path markReviewShown is never called.
        if (task.isSuccessful() && rateFragment.isAdded()) {
            // On success the result is the ReviewInfo that launchReviewFlow needs; it is handed
            // over together with the current activity.
            Object result = task.getResult();
            Intrinsics.checkNotNullExpressionValue(result, "task.result");
            Task launch = manager.launchReviewFlow(rateFragment.requireActivity(), (ReviewInfo) result);
            Intrinsics.checkNotNullExpressionValue(launch, "manager.launchReviewFlow…reActivity(), reviewInfo)");
            launch.addOnCompleteListener(finished -> RateFragment.onReviewFlowFinished(rateFragment, finished));
            // Returning here keeps the fallback below from finishing the activity while the review
            // flow is still running.
            return;
        }
        App.getPrefs().setRated(true);
        // requireActivity throws once the fragment is detached, so finish is only called while it
        // is still added.
        if (rateFragment.isAdded()) rateFragment.requireActivity().finish();
    }

    /**
     * The task's outcome is ignored: Play's review flow reports completion without saying whether
     * a review was left. So the app is marked rated and the review recorded as shown in every
     * case.
     */
    private static final void onReviewFlowFinished(RateFragment rateFragment, Task task) {
        Intrinsics.checkNotNullParameter(rateFragment, "this$0");
        Intrinsics.checkNotNullParameter(task, "<anonymous parameter 0>");
        App.getPrefs().setRated(true);
        App.getPrefs().markReviewShown();
        if (rateFragment.isAdded()) rateFragment.requireActivity().finish();
    }

    /**
     * Every star is reset to the base image first, so moving from 5 down to 2 clears stars three
     * to five. Each branch then fills stars one to n and sets the matching title and description.
     * The illustration runs in reverse: rating 1 shows img_rate_5, 2 shows img_rate_4, and so on
     * down to 5 showing img_rate_1.
     */
    private final void updateRatingViews() {
        FragmentRateBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        binding.ivStar1.setImageResource(R.drawable.ic_rate_star_base);
        binding.ivStar2.setImageResource(R.drawable.ic_rate_star_base);
        binding.ivStar3.setImageResource(R.drawable.ic_rate_star_base);
        binding.ivStar4.setImageResource(R.drawable.ic_rate_star_base);
        binding.ivStar5.setImageResource(R.drawable.ic_rate_star_base);
        int currentRating = this.rating;
        // The label stays "submit" for ratings 1 to 3; only the 4 and 5 branches change it to
        // "rate".
        int buttonTextRes = R.string.submit;
        if (currentRating != 1) {
            if (currentRating == 2) {
                binding.ivRate.setImageResource(R.drawable.img_rate_4);
                binding.ivStar1.setImageResource(R.drawable.ic_rate_star_active);
                binding.ivStar2.setImageResource(R.drawable.ic_rate_star_active);
                binding.tvTitle.setText(getString(R.string.text_rate_star_2));
                binding.tvDescription.setText(getString(R.string.desc_rate_star_2));
            } else if (currentRating == 3) {
                binding.ivRate.setImageResource(R.drawable.img_rate_3);
                binding.ivStar1.setImageResource(R.drawable.ic_rate_star_active);
                binding.ivStar2.setImageResource(R.drawable.ic_rate_star_active);
                binding.ivStar3.setImageResource(R.drawable.ic_rate_star_active);
                binding.tvTitle.setText(getString(R.string.text_rate_star_3));
                binding.tvDescription.setText(getString(R.string.desc_rate_star_3));
            } else if (currentRating != 4) {
                if (currentRating != 5) {
                    // Any value outside 1 to 5 returns here, after the stars were reset, leaving
                    // the illustration, texts and button label unchanged.
                    return;
                } else {
                    binding.ivRate.setImageResource(R.drawable.img_rate_1);
                    binding.ivStar1.setImageResource(R.drawable.ic_rate_star_active);
                    binding.ivStar2.setImageResource(R.drawable.ic_rate_star_active);
                    binding.ivStar3.setImageResource(R.drawable.ic_rate_star_active);
                    binding.ivStar4.setImageResource(R.drawable.ic_rate_star_active);
                    binding.ivStar5.setImageResource(R.drawable.ic_rate_star_active);
                    binding.tvTitle.setText(getString(R.string.text_rate_star_5));
                    binding.tvDescription.setText(getString(R.string.desc_rate_star_5));
                    buttonTextRes = R.string.rate;
                }
            } else {
                binding.ivRate.setImageResource(R.drawable.img_rate_2);
                binding.ivStar1.setImageResource(R.drawable.ic_rate_star_active);
                binding.ivStar2.setImageResource(R.drawable.ic_rate_star_active);
                binding.ivStar3.setImageResource(R.drawable.ic_rate_star_active);
                binding.ivStar4.setImageResource(R.drawable.ic_rate_star_active);
                binding.tvTitle.setText(getString(R.string.text_rate_star_4));
                binding.tvDescription.setText(getString(R.string.desc_rate_star_4));
                buttonTextRes = R.string.rate;
            }
        } else {
            binding.ivRate.setImageResource(R.drawable.img_rate_5);
            binding.ivStar1.setImageResource(R.drawable.ic_rate_star_active);
            binding.tvTitle.setText(getString(R.string.text_rate_star_1));
            binding.tvDescription.setText(getString(R.string.desc_rate_star_1));
        }
        binding.btnOk.setText(getString(buttonTextRes));
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToParent is false because the fragment manager attaches the returned view to the
        // container.
        FragmentRateBinding inflatedBinding = FragmentRateBinding.inflate(layoutInflater, viewGroup, false);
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

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Listeners are bound before the first redraw; both read the binding set in onCreateView.
        bindStarClicks();
        initRatingViews();
        // Without an attached activity no back callback is registered, and back falls to the
        // default handling.
        ComponentActivity activity = getActivity();
        if (activity != null) {
            OnBackPressedDispatcher onBackPressedDispatcher = activity.getOnBackPressedDispatcher();
            if (onBackPressedDispatcher != null) {
                // Back closes the whole rate screen
                onBackPressedDispatcher.addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        RateFragment.this.requireActivity().finish();
                    }
                });
            }
        }
    }
}
