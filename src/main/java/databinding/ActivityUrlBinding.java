// View binding of res/layout/activity_url.xml, written as the view-binding compiler would generate it.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import androidx.viewbinding.ViewBinding;
import com.zenvatix.bluetooth.sync.notifications.R;

/**
 * Binds one WebView inside a FrameLayout root. The private constructor forces creation through
 * inflate or bind.
 */
public final class ActivityUrlBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final WebView webView;

    private ActivityUrlBinding(FrameLayout rootView) {
        this.rootView = rootView;
        webView = rootView.findViewById(R.id.webView);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityUrlBinding inflate(LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the root gets no LayoutParams from a
        // parent.
        return inflate(inflater, null, false);
    }

    public static ActivityUrlBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attach true, inflate would return the parent instead of the new view, so it
        // inflates with false and adds the view itself on the next line. The parent then only
        // supplies LayoutParams, and a null parent with attachToParent true throws
        // NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_url, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ActivityUrlBinding bind(View rootView) {
        return new ActivityUrlBinding((FrameLayout) rootView);
    }
}
