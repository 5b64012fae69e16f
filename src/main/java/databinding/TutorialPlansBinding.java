/*
 * Wraps the plans layout: a content container, close, subscribe and help buttons, a price text and
 * an auto-pay text, each found once by id. inflate builds the tree and hands it to bind, and
 * getRoot returns the ConstraintLayout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.zenvatix.bluetooth.sync.notifications.R;

/** View binding of layout/tutorial_plans.xml (BeforeTutorialPlansFragment). */
public final class TutorialPlansBinding implements ViewBinding {
    private final androidx.constraintlayout.widget.ConstraintLayout root;
    public final android.widget.LinearLayout container;
    public final android.widget.ImageView btnClose;
    public final android.widget.TextView tvPrice;
    public final android.widget.Button btnSubscribe;
    public final android.widget.Button btnHelp;
    public final io.github.armcha.autolink.AutoLinkTextView tvAutomaticPay;

    private TutorialPlansBinding(View root) {
        // The cast throws ClassCastException unless the root is a ConstraintLayout. Each lookup
        // after it is null for an id absent from the layout.
        this.root = (androidx.constraintlayout.widget.ConstraintLayout) root;
        this.container = root.findViewById(R.id.container);
        this.btnClose = root.findViewById(R.id.btnClose);
        this.tvPrice = root.findViewById(R.id.tvPrice);
        this.btnSubscribe = root.findViewById(R.id.btnSubscribe);
        this.btnHelp = root.findViewById(R.id.btnHelp);
        this.tvAutomaticPay = root.findViewById(R.id.tvAutomaticPay);
    }

    @Override
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return this.root;
    }

    public static TutorialPlansBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent supplies layout params while the root is inflated detached. Passing
     * attachToParent true then adds the root and requires a non-null parent.
     */
    public static TutorialPlansBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.tutorial_plans, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TutorialPlansBinding bind(View root) {
        return new TutorialPlansBinding(root);
    }
}
