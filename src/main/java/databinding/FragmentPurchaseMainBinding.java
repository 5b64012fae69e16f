/*
 * Inflates or wraps the purchase screen layout and keeps typed references to its content
 * container, close button, offer text, monthly button and auto-pay text. Both inflate overloads
 * end in bind, and the constructor then runs every lookup once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.zenvatix.bluetooth.sync.notifications.R;

/** View binding of layout/fragment_purchase_main.xml (PurchaseMainFragment). */
public final class FragmentPurchaseMainBinding implements ViewBinding {
    private final android.widget.FrameLayout root;
    public final android.widget.LinearLayout layoutContent;
    public final android.widget.ImageView btnClose;
    public final android.widget.TextView tvOpportunity;
    public final android.widget.Button btnMonth;
    public final io.github.armcha.autolink.AutoLinkTextView tvAutomaticPay;

    private FragmentPurchaseMainBinding(View root) {
        // The cast throws ClassCastException if the root view is not a FrameLayout. Each later
        // lookup yields null for an id absent from the tree.
        this.root = (android.widget.FrameLayout) root;
        this.layoutContent = root.findViewById(R.id.layoutContent);
        this.btnClose = root.findViewById(R.id.btnClose);
        this.tvOpportunity = root.findViewById(R.id.tvOpportunity);
        this.btnMonth = root.findViewById(R.id.btnMonth);
        this.tvAutomaticPay = root.findViewById(R.id.tvAutomaticPay);
    }

    @Override
    public android.widget.FrameLayout getRoot() {
        return this.root;
    }

    public static FragmentPurchaseMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is inflated detached, so the parent supplies layout params. It is added only when
     * attachToParent is true, which then needs a non-null parent.
     */
    public static FragmentPurchaseMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_purchase_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentPurchaseMainBinding bind(View root) {
        return new FragmentPurchaseMainBinding(root);
    }
}
