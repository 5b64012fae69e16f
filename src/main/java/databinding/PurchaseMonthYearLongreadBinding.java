/*
 * Wraps the scrolling purchase layout: monthly and yearly plan panels with their prices, a
 * monthly-equivalent text, a plan toggle, skip, cancel and purchase controls, and an auto-pay
 * text. inflate builds the tree and passes it to bind, whose constructor finds every view once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.zenvatix.bluetooth.sync.notifications.R;

/** View binding of layout/purchase_month_year_longread.xml (PurchaseMonthYearLongreadFragment). */
public final class PurchaseMonthYearLongreadBinding implements ViewBinding {
    /**
     * The ScrollView that getRoot returns, which is the layout's actual root.
     */
    private final android.widget.ScrollView root;
    /**
     * A LinearLayout found by the id rootView inside the ScrollView; it is not the root that
     * getRoot returns. It is null if that id is absent.
     */
    public final android.widget.LinearLayout rootView;
    public final android.widget.ImageView btnSkip;
    public final android.widget.TextView tvOpportunity;
    public final android.widget.LinearLayout clMonth;
    public final android.widget.TextView tvMonthlyPrice;
    public final android.widget.LinearLayout clYear;
    public final android.widget.TextView tvYearlyPrice;
    public final android.widget.TextView tvMonthlyEquivalent;
    public final androidx.appcompat.widget.SwitchCompat planToggle;
    public final android.widget.TextView tvCancel;
    public final android.widget.Button btnPurchase;
    public final io.github.armcha.autolink.AutoLinkTextView tvAutomaticPay;

    private PurchaseMonthYearLongreadBinding(View root) {
        // Fails with ClassCastException if the inflated or passed root is not a ScrollView.
        this.root = (android.widget.ScrollView) root;
        this.rootView = root.findViewById(R.id.rootView);
        this.btnSkip = root.findViewById(R.id.btnSkip);
        this.tvOpportunity = root.findViewById(R.id.tvOpportunity);
        this.clMonth = root.findViewById(R.id.clMonth);
        this.tvMonthlyPrice = root.findViewById(R.id.tvMonthlyPrice);
        this.clYear = root.findViewById(R.id.clYear);
        this.tvYearlyPrice = root.findViewById(R.id.tvYearlyPrice);
        this.tvMonthlyEquivalent = root.findViewById(R.id.tvMonthlyEquivalent);
        this.planToggle = root.findViewById(R.id.planToggle);
        this.tvCancel = root.findViewById(R.id.tvCancel);
        this.btnPurchase = root.findViewById(R.id.btnPurchase);
        this.tvAutomaticPay = root.findViewById(R.id.tvAutomaticPay);
    }

    @Override
    public android.widget.ScrollView getRoot() {
        return this.root;
    }

    public static PurchaseMonthYearLongreadBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is used only for layout params unless attachToParent is true; in that case it
     * must not be null.
     */
    public static PurchaseMonthYearLongreadBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.purchase_month_year_longread, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PurchaseMonthYearLongreadBinding bind(View root) {
        return new PurchaseMonthYearLongreadBinding(root);
    }
}
