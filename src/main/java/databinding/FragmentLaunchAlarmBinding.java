/*
 * Inflates the alarm layout and keeps direct references to its time picker, seven day boxes,
 * enable switch and save button, so callers read and set them without further lookups. The only
 * way to get an instance is inflate, which never attaches the root to the parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.viewbinding.ViewBinding;

import com.zenvatix.bluetooth.sync.notifications.R;

/** View binding of layout/fragment_launch_alarm.xml, the alarm screen. */
public final class FragmentLaunchAlarmBinding implements ViewBinding {
  private final ScrollView rootView;
  public final TimePicker timePicker;
  /** The day boxes in Calendar order: index 0 is Sunday (Calendar.SUNDAY = 1), 6 is Saturday. */
  public final CheckBox[] days;
  public final CompoundButton switchEnabled;
  public final View btnSave;

  /**
   * Every lookup runs once here. An id missing from the inflated tree leaves its field null, or
   * leaves a null entry inside days.
   */
  private FragmentLaunchAlarmBinding(ScrollView rootView) {
    this.rootView = rootView;
    timePicker = rootView.findViewById(R.id.timePicker);
    days = new CheckBox[] {
        rootView.findViewById(R.id.daySun), rootView.findViewById(R.id.dayMon), rootView.findViewById(R.id.dayTue),
        rootView.findViewById(R.id.dayWed), rootView.findViewById(R.id.dayThu), rootView.findViewById(R.id.dayFri),
        rootView.findViewById(R.id.daySat)};
    switchEnabled = rootView.findViewById(R.id.switchEnabled);
    btnSave = rootView.findViewById(R.id.btnSave);
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  public static FragmentLaunchAlarmBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    // Passing parent lets the inflater apply the parent's layout params to the root. The cast
    // throws ClassCastException if the layout's root is not a ScrollView.
    return new FragmentLaunchAlarmBinding((ScrollView) inflater.inflate(R.layout.fragment_launch_alarm, parent, false));
  }
}
