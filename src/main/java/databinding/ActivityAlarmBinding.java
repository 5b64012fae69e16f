/*
 * Builds the binding in one step: inflate creates the layout with no parent, and the private
 * constructor resolves three ids against that root once and stores the results in final fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.zenvatix.bluetooth.sync.notifications.R;

/** View binding of layout/activity_alarm.xml: the views that AlarmActivity reads, found by id. */
public final class ActivityAlarmBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final View btnClose;
  public final View viewToolbar;
  public final FrameLayout flMRecBanner;

  private ActivityAlarmBinding(LinearLayout rootView) {
    this.rootView = rootView;
    btnClose = rootView.findViewById(R.id.btnClose);
    viewToolbar = rootView.findViewById(R.id.viewToolbar);
    flMRecBanner = rootView.findViewById(R.id.flMRecBanner);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityAlarmBinding inflate(LayoutInflater inflater) {
    // A null parent leaves the root unattached and without LayoutParams from its XML layout
    // attributes. The cast throws ClassCastException if the layout's root is not a LinearLayout.
    return new ActivityAlarmBinding((LinearLayout) inflater.inflate(R.layout.activity_alarm, null, false));
  }
}
