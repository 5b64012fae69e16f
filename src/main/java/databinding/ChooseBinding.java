// View binding of res/layout/choose.xml, written as the view-binding compiler would generate it.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.zenvatix.bluetooth.sync.notifications.R;

/**
 * Binds a LinearLayout root holding a NumberPicker, two parallel groups of icon, label and option
 * view, and continue and skip controls. Each field is resolved once in the private constructor.
 */
public final class ChooseBinding implements ViewBinding {
    private final LinearLayout rootView;
    /**
     * agePicker is cast to NumberPicker on assignment, so the layout must declare that class under
     * this id or construction throws ClassCastException.
     */
    public final NumberPicker agePicker;
    public final View btnContinue;
    public final View btnSkip;
    public final ImageView femaleIcon;
    public final TextView femaleLabel;
    public final View femaleOption;
    public final ImageView maleIcon;
    public final TextView maleLabel;
    public final View maleOption;

    private ChooseBinding(LinearLayout rootView) {
        this.rootView = rootView;
        agePicker = rootView.findViewById(R.id.agePicker);
        btnContinue = rootView.findViewById(R.id.btnContinue);
        btnSkip = rootView.findViewById(R.id.btnSkip);
        femaleIcon = rootView.findViewById(R.id.femaleIcon);
        femaleLabel = rootView.findViewById(R.id.femaleLabel);
        femaleOption = rootView.findViewById(R.id.femaleOption);
        maleIcon = rootView.findViewById(R.id.maleIcon);
        maleLabel = rootView.findViewById(R.id.maleLabel);
        maleOption = rootView.findViewById(R.id.maleOption);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ChooseBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the root's own layout attributes yield no LayoutParams
        // until something adds it to a container.
        return inflate(inflater, null, false);
    }

    public static ChooseBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attach stays false so that inflate returns the new view rather than the parent, which
        // bind needs. When attachToParent is true the view is added afterwards, and that needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.choose, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * bind casts rootView to LinearLayout, so a view of another class throws ClassCastException.
     */
    public static ChooseBinding bind(View rootView) {
        return new ChooseBinding((LinearLayout) rootView);
    }
}
