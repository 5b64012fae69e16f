/*
 * Wraps an inflated ConstraintLayout root and resolves fourteen of its child views by id into
 * final fields. Callers get an instance through inflate, which inflates without attaching and may
 * add the view to a parent, or through bind for an existing root. Both paths end in the private
 * constructor, which casts the root and runs all the lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.zenvatix.bluetooth.sync.notifications.R;

/** View binding of layout/fragment_before_tutorial_refund.xml (BeforeTutorialRefundFragment). */
public final class FragmentBeforeTutorialRefundBinding implements ViewBinding {
    private final androidx.constraintlayout.widget.ConstraintLayout root;
    public final android.widget.LinearLayout container;
    public final android.widget.ImageView btnClose;
    /**
     * btnTrial and btnMonthly are LinearLayouts, each paired with a check ImageView and title and
     * price TextViews, so the two groups have the same shape.
     */
    public final android.widget.LinearLayout btnTrial;
    public final android.widget.ImageView ivTrialCheck;
    public final android.widget.TextView tvTrialTitle;
    public final android.widget.TextView tvTrialPrice;
    public final android.widget.LinearLayout btnMonthly;
    public final android.widget.ImageView ivMonthlyCheck;
    public final android.widget.TextView tvMonthlyTitle;
    public final android.widget.TextView tvMonthlyPrice;
    /**
     * The AppCompatTextView and AutoLinkTextView fields need those classes or subclasses in the
     * layout, since the assignment casts the generic lookup result.
     */
    public final androidx.appcompat.widget.AppCompatTextView tvBottomTextPrice;
    public final androidx.appcompat.widget.AppCompatTextView tvBottomTextPricePeriod;
    public final android.widget.Button btnContinue;
    public final io.github.armcha.autolink.AutoLinkTextView tvAutomaticPay;

    private FragmentBeforeTutorialRefundBinding(View root) {
        // The cast happens before any lookup, so a root that is not a ConstraintLayout throws
        // ClassCastException and no binding is produced.
        this.root = (androidx.constraintlayout.widget.ConstraintLayout) root;
        this.container = root.findViewById(R.id.container);
        this.btnClose = root.findViewById(R.id.btnClose);
        this.btnTrial = root.findViewById(R.id.btnTrial);
        this.ivTrialCheck = root.findViewById(R.id.ivTrialCheck);
        this.tvTrialTitle = root.findViewById(R.id.tvTrialTitle);
        this.tvTrialPrice = root.findViewById(R.id.tvTrialPrice);
        this.btnMonthly = root.findViewById(R.id.btnMonthly);
        this.ivMonthlyCheck = root.findViewById(R.id.ivMonthlyCheck);
        this.tvMonthlyTitle = root.findViewById(R.id.tvMonthlyTitle);
        this.tvMonthlyPrice = root.findViewById(R.id.tvMonthlyPrice);
        this.tvBottomTextPrice = root.findViewById(R.id.tvBottomTextPrice);
        this.tvBottomTextPricePeriod = root.findViewById(R.id.tvBottomTextPricePeriod);
        this.btnContinue = root.findViewById(R.id.btnContinue);
        this.tvAutomaticPay = root.findViewById(R.id.tvAutomaticPay);
    }

    @Override
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return this.root;
    }

    public static FragmentBeforeTutorialRefundBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentBeforeTutorialRefundBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attach is false so that inflate returns the new root rather than the parent. A null
        // parent with attachToParent true throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.fragment_before_tutorial_refund, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentBeforeTutorialRefundBinding bind(View root) {
        return new FragmentBeforeTutorialRefundBinding(root);
    }
}
