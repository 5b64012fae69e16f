/*
 * Loads the first row of the Alarm table, or a 07:00, every-day, enabled default when the table is
 * empty, and shows it in a time picker, seven day checkboxes and an on switch. Save reads the
 * controls back into the same Alarm, inserts it the first time and updates it after that, then
 * reschedules. Times are kept as milliseconds after local midnight, and days as a comma list where
 * checkbox i stands for day number i + 1.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.fragment.alarm;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.model.Alarm;
import com.zenvatix.bluetooth.sync.notifications.utils.ClickUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dao.AlarmDao;
import databinding.FragmentLaunchAlarmBinding;

/**
 * The alarm screen (destination navigation_launch_alarm): the time, the days it rings on and
 * on/off of the app's alarm, kept in the Alarm table. Saving schedules the next ring.
 */
public class LaunchAlarmFragment extends Fragment {
    /**
     * 60,000 ms; time math here stays in long.
     */
    private static final long MINUTE = 60 * 1000L;
    private FragmentLaunchAlarmBinding binding;
    /**
     * The alarm being edited; it is a fresh unsaved Alarm with id 0 until its first save.
     */
    private Alarm alarm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentLaunchAlarmBinding.inflate(inflater, container);
        return binding.getRoot();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the first row is ever edited; any further rows are left alone.
        List<Alarm> alarms = App.getDatabase().alarmDao().getAll();
        // A first visit starts from 07:00 on every day, switched on.
        alarm = alarms.isEmpty() ? new Alarm("1,2,3,4,5,6,7", 7 * 60 * MINUTE, true) : alarms.get(0);
        binding.timePicker.setIs24HourView(DateFormat.is24HourFormat(requireContext()));
        binding.timePicker.setCurrentHour((int) (alarm.getTime() / (60 * MINUTE)));
        // For 07:30 = 27,000,000 ms the hour is 27,000,000 / 3,600,000 = 7 and the minute is
        // 27,000,000 / 60,000 % 60 = 450 % 60 = 30.
        binding.timePicker.setCurrentMinute((int) (alarm.getTime() / MINUTE % 60));
        // Checkbox i is checked when the string holds i + 1, so "1,7" checks the first and last
        // boxes.
        List<String> days = Arrays.asList(alarm.getDays().split(","));
        for (int i = 0; i < binding.days.length; i++) {
            binding.days[i].setChecked(days.contains(String.valueOf(i + 1)));
        }
        binding.switchEnabled.setChecked(alarm.isEnabled());
        binding.btnSave.setOnClickListener(v -> save());
    }

    @SuppressWarnings("deprecation")
    private void save() {
        List<String> days = new ArrayList<>();
        for (int i = 0; i < binding.days.length; i++) {
            if (binding.days[i].isChecked()) {
                days.add(String.valueOf(i + 1));
            }
        }
        // With no box checked this stores "", and such an alarm never finds a day to ring on when
        // scheduled.
        alarm.setDays(TextUtils.join(",", days));
        // Widened to long by MINUTE, so 23:59 becomes 1,439 * 60,000 = 86,340,000 ms.
        alarm.setTime((binding.timePicker.getCurrentHour() * 60 + binding.timePicker.getCurrentMinute()) * MINUTE);
        alarm.setEnabled(binding.switchEnabled.isChecked());
        AlarmDao dao = App.getDatabase().alarmDao();
        // Id 0 marks a row not yet stored; the id returned by insert is kept, so later saves
        // update that same row.
        if (alarm.getId() == 0) {
            alarm.setId((int) dao.insert(alarm));
        } else {
            dao.update(alarm);
        }
        // Null means the time is worked out from the table's enabled alarms, not forced.
        ClickUtils.scheduleNextAlarm(requireContext(), null);
        Toast.makeText(requireContext(), R.string.alarm_saved, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is dropped with the view so the fragment does not keep the views past their
        // life.
        binding = null;
    }
}
