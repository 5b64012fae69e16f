// View binding of res/layout/features.xml, written as the view-binding compiler would generate it.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.zenvatix.bluetooth.sync.notifications.R;

/**
 * Binds a FrameLayout root holding eleven views, each looked up once in the private constructor
 * and kept in a final field.
 */
public final class FeaturesBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final TextView bestSettings;
    /**
     * Every field except bestSettings is a plain View, so any class declared under those ids is
     * accepted; only bestSettings casts to TextView.
     */
    public final View btnContinue;
    public final View btnSkip;
    public final View featureFive;
    public final View featureSix;
    /**
     * The fields appear in alphabetical order of their ids, which says nothing about where each
     * view sits in the layout.
     */
    public final View featureZero;
    public final View firstOption;
    public final View flLoading;
    public final View fourthOption;
    public final View secondOption;
    public final View thirdOption;

    private FeaturesBinding(FrameLayout rootView) {
        this.rootView = rootView;
        bestSettings = rootView.findViewById(R.id.bestSettings);
        btnContinue = rootView.findViewById(R.id.btnContinue);
        btnSkip = rootView.findViewById(R.id.btnSkip);
        featureFive = rootView.findViewById(R.id.featureFive);
        featureSix = rootView.findViewById(R.id.featureSix);
        featureZero = rootView.findViewById(R.id.featureZero);
        firstOption = rootView.findViewById(R.id.firstOption);
        flLoading = rootView.findViewById(R.id.flLoading);
        fourthOption = rootView.findViewById(R.id.fourthOption);
        secondOption = rootView.findViewById(R.id.secondOption);
        thirdOption = rootView.findViewById(R.id.thirdOption);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FeaturesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FeaturesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false makes inflate return the new view instead of the parent. The
        // view is added to the parent afterwards only when attachToParent is true, and that needs
        // a non-null parent.
        View root = inflater.inflate(R.layout.features, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * bind casts to FrameLayout, so passing any other view class throws ClassCastException.
     */
    public static FeaturesBinding bind(View rootView) {
        return new FeaturesBinding((FrameLayout) rootView);
    }
}
