/*
 * Exposes the month/year purchase layout as typed fields: two plan panels with their price texts,
 * a plan switch, a payment note, and purchase, terms and privacy buttons. inflate creates the view
 * tree and hands it to bind; bind alone wraps a tree that was already inflated.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.zenvatix.bluetooth.sync.notifications.R;

/** View binding of layout/fragment_purchase_month_year.xml (PurchaseMonthYearFragment). */
public final class FragmentPurchaseMonthYearBinding implements ViewBinding {
    /**
     * The layout's root, which getRoot returns. The caller places this view, not the binding, into
     * the hierarchy.
     */
    private final android.widget.FrameLayout root;
    public final android.widget.LinearLayout contentLayout;
    public final android.widget.ImageView closeButton;
    public final android.widget.LinearLayout monthPlanView;
    public final android.widget.TextView monthPriceText;
    public final android.widget.LinearLayout yearPlanView;
    public final android.widget.TextView yearPriceText;
    public final androidx.appcompat.widget.SwitchCompat planSwitch;
    public final android.widget.TextView paymentNoteText;
    public final android.widget.Button purchaseButton;
    public final android.widget.Button termsButton;
    public final android.widget.Button privacyButton;

    /**
     * Lookups run once here and are kept in final fields. An id missing from the layout leaves its
     * field null rather than failing here, so the mismatch shows up later as a
     * NullPointerException at first use.
     */
    private FragmentPurchaseMonthYearBinding(View root) {
        this.root = (android.widget.FrameLayout) root;
        this.contentLayout = root.findViewById(R.id.contentLayout);
        this.closeButton = root.findViewById(R.id.closeButton);
        this.monthPlanView = root.findViewById(R.id.monthPlanView);
        this.monthPriceText = root.findViewById(R.id.monthPriceText);
        this.yearPlanView = root.findViewById(R.id.yearPlanView);
        this.yearPriceText = root.findViewById(R.id.yearPriceText);
        this.planSwitch = root.findViewById(R.id.planSwitch);
        this.paymentNoteText = root.findViewById(R.id.paymentNoteText);
        this.purchaseButton = root.findViewById(R.id.purchaseButton);
        this.termsButton = root.findViewById(R.id.termsButton);
        this.privacyButton = root.findViewById(R.id.privacyButton);
    }

    @Override
    public android.widget.FrameLayout getRoot() {
        return this.root;
    }

    public static FragmentPurchaseMonthYearBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true the parent must be non-null, or addView throws
     * NullPointerException. With false, parent may be null, but then the root's layout_ attributes
     * are ignored.
     */
    public static FragmentPurchaseMonthYearBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_purchase_month_year, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentPurchaseMonthYearBinding bind(View root) {
        return new FragmentPurchaseMonthYearBinding(root);
    }
}
