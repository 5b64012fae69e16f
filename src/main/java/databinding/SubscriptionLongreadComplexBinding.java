/*
 * Wraps the subscription offer layout: a timer row of six digit texts, a horizontal scroller
 * holding two plan sets, a continue button, a hint text, a close icon and a progress overlay. The
 * fields ending in 1 and those ending in 2 mirror each other one for one. Each set has a badge
 * and, for each of weekly, monthly and yearly, a card, a label, a price, an old price and a
 * per-week price, giving 16 fields per set. inflate builds the tree and passes it to bind, and the
 * constructor finds all 44 child views once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.zenvatix.bluetooth.sync.notifications.R;

/** View binding of layout/subscription_longread_complex.xml (SubscriptionLongreadComplexFragment). */
public final class SubscriptionLongreadComplexBinding implements ViewBinding {
    /**
     * The constructor's cast ties this field to a FrameLayout root; bind throws ClassCastException
     * for any other root type.
     */
    private final android.widget.FrameLayout root;
    /**
     * The timer row. Its digits are six separate TextViews rather than one, so code setting a
     * value must write each of tvTimerDigit1 to tvTimerDigit6 itself.
     */
    public final android.widget.LinearLayout llTimer;
    public final android.widget.TextView tvTimerDigit1;
    public final android.widget.TextView tvTimerDigit2;
    public final android.widget.TextView tvTimerDigit3;
    public final android.widget.TextView tvTimerDigit4;
    public final android.widget.TextView tvTimerDigit5;
    public final android.widget.TextView tvTimerDigit6;
    /**
     * Only the horizontal scroller itself is bound here, so scroll position is set through this
     * field, for example with scrollTo or smoothScrollTo.
     */
    public final android.widget.HorizontalScrollView scrollContainer;
    /**
     * First plan set: its badge, then the weekly, monthly and yearly cards, each followed by its
     * label, price, old price and per-week price texts.
     */
    public final android.widget.TextView tvBadge1;
    public final android.widget.LinearLayout weeklyCard1;
    public final android.widget.TextView weeklyLabel1;
    public final android.widget.TextView tvWeeklyPrice1;
    public final android.widget.TextView tvWeeklyOldPrice1;
    public final android.widget.TextView tvWeeklyWeekPrice1;
    public final android.widget.LinearLayout monthlyCard1;
    public final android.widget.TextView monthlyLabel1;
    public final android.widget.TextView tvMonthlyPrice1;
    public final android.widget.TextView tvMonthlyOldPrice1;
    public final android.widget.TextView tvMonthlyWeekPrice1;
    public final android.widget.LinearLayout yearlyCard1;
    public final android.widget.TextView yearlyLabel1;
    public final android.widget.TextView tvYearlyPrice1;
    public final android.widget.TextView tvYearlyOldPrice1;
    public final android.widget.TextView tvYearlyWeekPrice1;
    /**
     * Second plan set, with the same sixteen fields in the same order as the first; the index
     * suffix marks which set a view belongs to.
     */
    public final android.widget.TextView tvBadge2;
    public final android.widget.LinearLayout weeklyCard2;
    public final android.widget.TextView weeklyLabel2;
    public final android.widget.TextView tvWeeklyPrice2;
    public final android.widget.TextView tvWeeklyOldPrice2;
    public final android.widget.TextView tvWeeklyWeekPrice2;
    public final android.widget.LinearLayout monthlyCard2;
    public final android.widget.TextView monthlyLabel2;
    public final android.widget.TextView tvMonthlyPrice2;
    public final android.widget.TextView tvMonthlyOldPrice2;
    public final android.widget.TextView tvMonthlyWeekPrice2;
    public final android.widget.LinearLayout yearlyCard2;
    public final android.widget.TextView yearlyLabel2;
    public final android.widget.TextView tvYearlyPrice2;
    public final android.widget.TextView tvYearlyOldPrice2;
    public final android.widget.TextView tvYearlyWeekPrice2;
    /**
     * Controls shared by both sets: continue button, auto-linking hint text, close icon and
     * progress overlay container.
     */
    public final android.widget.Button btnContinue;
    public final io.github.armcha.autolink.AutoLinkTextView tvBottomHint;
    public final android.widget.ImageView ivClose;
    public final android.widget.FrameLayout flProgressBar;

    /**
     * All 44 lookups happen once here. Any id missing from the inflated layout leaves its field
     * null, which surfaces only when a caller first touches that field.
     */
    private SubscriptionLongreadComplexBinding(View root) {
        this.root = (android.widget.FrameLayout) root;
        this.llTimer = root.findViewById(R.id.llTimer);
        this.tvTimerDigit1 = root.findViewById(R.id.tvTimerDigit1);
        this.tvTimerDigit2 = root.findViewById(R.id.tvTimerDigit2);
        this.tvTimerDigit3 = root.findViewById(R.id.tvTimerDigit3);
        this.tvTimerDigit4 = root.findViewById(R.id.tvTimerDigit4);
        this.tvTimerDigit5 = root.findViewById(R.id.tvTimerDigit5);
        this.tvTimerDigit6 = root.findViewById(R.id.tvTimerDigit6);
        this.scrollContainer = root.findViewById(R.id.scrollContainer);
        this.tvBadge1 = root.findViewById(R.id.tvBadge1);
        this.weeklyCard1 = root.findViewById(R.id.weeklyCard1);
        this.weeklyLabel1 = root.findViewById(R.id.weeklyLabel1);
        this.tvWeeklyPrice1 = root.findViewById(R.id.tvWeeklyPrice1);
        this.tvWeeklyOldPrice1 = root.findViewById(R.id.tvWeeklyOldPrice1);
        this.tvWeeklyWeekPrice1 = root.findViewById(R.id.tvWeeklyWeekPrice1);
        this.monthlyCard1 = root.findViewById(R.id.monthlyCard1);
        this.monthlyLabel1 = root.findViewById(R.id.monthlyLabel1);
        this.tvMonthlyPrice1 = root.findViewById(R.id.tvMonthlyPrice1);
        this.tvMonthlyOldPrice1 = root.findViewById(R.id.tvMonthlyOldPrice1);
        this.tvMonthlyWeekPrice1 = root.findViewById(R.id.tvMonthlyWeekPrice1);
        this.yearlyCard1 = root.findViewById(R.id.yearlyCard1);
        this.yearlyLabel1 = root.findViewById(R.id.yearlyLabel1);
        this.tvYearlyPrice1 = root.findViewById(R.id.tvYearlyPrice1);
        this.tvYearlyOldPrice1 = root.findViewById(R.id.tvYearlyOldPrice1);
        this.tvYearlyWeekPrice1 = root.findViewById(R.id.tvYearlyWeekPrice1);
        this.tvBadge2 = root.findViewById(R.id.tvBadge2);
        this.weeklyCard2 = root.findViewById(R.id.weeklyCard2);
        this.weeklyLabel2 = root.findViewById(R.id.weeklyLabel2);
        this.tvWeeklyPrice2 = root.findViewById(R.id.tvWeeklyPrice2);
        this.tvWeeklyOldPrice2 = root.findViewById(R.id.tvWeeklyOldPrice2);
        this.tvWeeklyWeekPrice2 = root.findViewById(R.id.tvWeeklyWeekPrice2);
        this.monthlyCard2 = root.findViewById(R.id.monthlyCard2);
        this.monthlyLabel2 = root.findViewById(R.id.monthlyLabel2);
        this.tvMonthlyPrice2 = root.findViewById(R.id.tvMonthlyPrice2);
        this.tvMonthlyOldPrice2 = root.findViewById(R.id.tvMonthlyOldPrice2);
        this.tvMonthlyWeekPrice2 = root.findViewById(R.id.tvMonthlyWeekPrice2);
        this.yearlyCard2 = root.findViewById(R.id.yearlyCard2);
        this.yearlyLabel2 = root.findViewById(R.id.yearlyLabel2);
        this.tvYearlyPrice2 = root.findViewById(R.id.tvYearlyPrice2);
        this.tvYearlyOldPrice2 = root.findViewById(R.id.tvYearlyOldPrice2);
        this.tvYearlyWeekPrice2 = root.findViewById(R.id.tvYearlyWeekPrice2);
        this.btnContinue = root.findViewById(R.id.btnContinue);
        this.tvBottomHint = root.findViewById(R.id.tvBottomHint);
        this.ivClose = root.findViewById(R.id.ivClose);
        this.flProgressBar = root.findViewById(R.id.flProgressBar);
    }

    @Override
    public android.widget.FrameLayout getRoot() {
        return this.root;
    }

    public static SubscriptionLongreadComplexBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is inflated detached, so the parent only provides layout params. With
     * attachToParent true the root is then added, which needs a non-null parent; bind wraps the
     * result either way.
     */
    public static SubscriptionLongreadComplexBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.subscription_longread_complex, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts a root that was already inflated. It must be this layout's FrameLayout root, or the
     * constructor's cast fails.
     */
    public static SubscriptionLongreadComplexBinding bind(View root) {
        return new SubscriptionLongreadComplexBinding(root);
    }
}
