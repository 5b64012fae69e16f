/*
 * Inflates alarm_fullscreen without a parent and resolves three child views by id in the private
 * constructor, so inflate is the only way to get an instance. getRoot returns the inflated
 * LinearLayout itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.zenvatix.bluetooth.sync.notifications.R;

/** View binding of layout/alarm_fullscreen.xml: the views that AlarmFullscreenActivity reads, found by id. */
public final class AlarmFullscreenBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final View dismissButton;
  public final View snoozeButton;
  /**
   * timeText is cast to TextView on assignment, while the two button fields are plain Views and
   * accept any class.
   */
  public final TextView timeText;

  private AlarmFullscreenBinding(LinearLayout rootView) {
    this.rootView = rootView;
    dismissButton = rootView.findViewById(R.id.dismissButton);
    snoozeButton = rootView.findViewById(R.id.snoozeButton);
    timeText = rootView.findViewById(R.id.timeText);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static AlarmFullscreenBinding inflate(LayoutInflater inflater) {
    return new AlarmFullscreenBinding((LinearLayout) inflater.inflate(R.layout.alarm_fullscreen, null, false));
  }
}
