// View binding of res/layout/rate_mail.xml, written as the view-binding compiler would generate it.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import com.zenvatix.bluetooth.sync.notifications.R;

/**
 * Holds the feedback form's views, looked up once by id from a LinearLayout root: five option
 * texts, a feedback text box and an OK control.
 */
public final class RateMailBinding implements ViewBinding {
    private final LinearLayout rootView;
    /**
     * Typed as View, so only View methods, such as click listeners, are available without a cast.
     */
    public final View btnOk;
    public final EditText edtFeedback;
    /**
     * Five separate fields rather than an array, so code that handles them as a group must list
     * tvOption1 to tvOption5 itself.
     */
    public final AppCompatTextView tvOption1;
    public final AppCompatTextView tvOption2;
    public final AppCompatTextView tvOption3;
    public final AppCompatTextView tvOption4;
    public final AppCompatTextView tvOption5;

    private RateMailBinding(LinearLayout rootView) {
        this.rootView = rootView;
        btnOk = rootView.findViewById(R.id.btnOk);
        edtFeedback = rootView.findViewById(R.id.edtFeedback);
        tvOption1 = rootView.findViewById(R.id.tvOption1);
        tvOption2 = rootView.findViewById(R.id.tvOption2);
        tvOption3 = rootView.findViewById(R.id.tvOption3);
        tvOption4 = rootView.findViewById(R.id.tvOption4);
        tvOption5 = rootView.findViewById(R.id.tvOption5);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static RateMailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates detached so the parent supplies layout params. It adds the root only when
     * attachToParent is true, which needs a non-null parent.
     */
    public static RateMailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.rate_mail, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Throws ClassCastException if rootView is not a LinearLayout.
     */
    public static RateMailBinding bind(View rootView) {
        return new RateMailBinding((LinearLayout) rootView);
    }
}
