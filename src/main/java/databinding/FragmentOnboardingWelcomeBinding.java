// View binding of res/layout/fragment_onboarding_welcome.xml, written as the view-binding compiler would generate it.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.zenvatix.bluetooth.sync.notifications.R;

/**
 * Holds the welcome screen's root and its next button, found once by id when the binding is built.
 */
public final class FragmentOnboardingWelcomeBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final View btnNext;

    private FragmentOnboardingWelcomeBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        // Null if the layout has no view with this id. It is typed as View, so callers get only
        // the plain View API, such as click listeners, without a cast.
        btnNext = rootView.findViewById(R.id.btnNext);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentOnboardingWelcomeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params, then adds the root
     * itself when asked. Passing attachToParent true with a null parent throws
     * NullPointerException.
     */
    public static FragmentOnboardingWelcomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_onboarding_welcome, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FragmentOnboardingWelcomeBinding bind(View rootView) {
        return new FragmentOnboardingWelcomeBinding((ConstraintLayout) rootView);
    }
}
