// View binding of res/layout/fragment_rate.xml, written as the view-binding compiler would generate it.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.button.MaterialButton;
import com.zenvatix.bluetooth.sync.notifications.R;

/**
 * Holds the rating screen's views, each looked up once by id: title and description texts, a main
 * image, five star images and an OK button.
 */
public final class FragmentRateBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final MaterialButton btnOk;
    public final ImageView ivRate;
    /**
     * The five stars are separate fields, not an array, so code that walks them in order must list
     * ivStar1 to ivStar5 itself.
     */
    public final AppCompatImageView ivStar1;
    public final AppCompatImageView ivStar2;
    public final AppCompatImageView ivStar3;
    public final AppCompatImageView ivStar4;
    public final AppCompatImageView ivStar5;
    public final TextView tvDescription;
    public final TextView tvTitle;

    /**
     * A view missing from the layout leaves its field null. A view of a different class than the
     * field's type makes the assignment throw ClassCastException here.
     */
    private FragmentRateBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        btnOk = rootView.findViewById(R.id.btnOk);
        ivRate = rootView.findViewById(R.id.ivRate);
        ivStar1 = rootView.findViewById(R.id.ivStar1);
        ivStar2 = rootView.findViewById(R.id.ivStar2);
        ivStar3 = rootView.findViewById(R.id.ivStar3);
        ivStar4 = rootView.findViewById(R.id.ivStar4);
        ivStar5 = rootView.findViewById(R.id.ivStar5);
        tvDescription = rootView.findViewById(R.id.tvDescription);
        tvTitle = rootView.findViewById(R.id.tvTitle);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentRateBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating against parent without attaching lets the parent's layout params size the root.
     * Passing attachToParent true then adds it and needs a non-null parent.
     */
    public static FragmentRateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_rate, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Throws ClassCastException if rootView is not a ConstraintLayout.
     */
    public static FragmentRateBinding bind(View rootView) {
        return new FragmentRateBinding((ConstraintLayout) rootView);
    }
}
