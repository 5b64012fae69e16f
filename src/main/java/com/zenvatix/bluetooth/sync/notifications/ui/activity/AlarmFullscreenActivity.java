/*
 * Shows a full-screen alarm that loops the default alarm sound and tells a connected Bluetooth
 * peer when the alarm starts and stops. onCreate inflates the layout, wires the dismiss and snooze
 * buttons, sets window flags, binds the service, starts the ringtone, shows the current time and
 * hides the system UI. onDestroy undoes these steps. When the service connects, the activity
 * registers itself and a listener with it, then sends "ALARM_START" one second later if a device
 * address is known. Teardown sends "ALARM_STOP" the same way before unbinding. The MediaPlayer
 * lives for one activity instance and is released only in onDestroy.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.service.BlueService;
import com.zenvatix.bluetooth.sync.notifications.utils.ClickUtils;

import analytics.AnalyticsEvent;
import analytics.AnalyticsLogger;

import databinding.AlarmFullscreenBinding;

public final class AlarmFullscreenActivity extends BaseActivity {
    /**
     * Created when the activity is constructed and released in onDestroy, so each activity
     * instance uses exactly one player.
     */
    private MediaPlayer player = new MediaPlayer();
    private AlarmFullscreenBinding binding;

    private void setupClickListeners() {
        final AlarmFullscreenBinding binding = this.binding;
        final AlarmFullscreenActivity activity = this;

        binding.dismissButton.setOnClickListener(v -> {
            // Dismiss only closes the screen, half a second after the tap. Stopping the sound and
            // sending the stop message both happen in onDestroy.
            binding.dismissButton.postDelayed(() -> activity.finish(), 500);
        });

        binding.snoozeButton.setOnClickListener(v -> {
            // Schedule snooze for 10 minutes from now
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The snooze is scheduled only on API 21 and above. On older versions this button
                // just closes the screen like dismiss.
                ClickUtils.scheduleSnooze(activity, System.currentTimeMillis() + 10 * 60 * 1000);
            }

            // Finishing here leads to onDestroy, which is where the stop message goes out and the
            // player is released.
            binding.dismissButton.postDelayed(() -> activity.finish(), 500);
        });
    }

    private void playAlarmRingtone() {
        // The open event is logged before any playback setup, so it is recorded even when the
        // sound later fails to load.
        AnalyticsLogger.logEvent(AnalyticsEvent.ALARM_SCREEN_OPENED);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        // The alarm usage or stream is set before setDataSource and prepare, because MediaPlayer
        // accepts audio attributes only before it is prepared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            player.setAudioAttributes(audioAttributes);

        } else {
            player.setAudioStreamType(AudioManager.STREAM_ALARM);

        }
        // Any failure while loading or preparing the sound is printed and swallowed, so the screen
        // still appears, just silently. prepare() runs synchronously on the calling thread.
        try {
            player.setDataSource(this, notification);
            player.prepare();
            player.setLooping(true);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void bindBlueService() {
        // Of the listener callbacks, only state changes are acted on; they are forwarded to
        // onStateChanged, which is empty. The others do nothing.
        serviceListener = new BlueService.BlueServiceListener() {
            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onStateChanged(int newState) {
                AlarmFullscreenActivity.this.onStateChanged(newState);
            }

            @Override
            public void onConnected() {

            }

            @Override
            public void onScanModeChanged(boolean inScanMode) {}
        };
        // Both the listener and the connection fields are assigned before super.bindBlueService()
        // is called.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {


                final BlueService.LocalBinder binder = (BlueService.LocalBinder) iBinder;
                blueService = binder.getService();

                // The service gets a reference to this activity and the listener. The listener is
                // then removed or ignored only through the base unbind path.
                blueService.setActivity(AlarmFullscreenActivity.this);
                blueService.addListener(serviceListener);

                // This is the only place the start message is triggered, and it runs right after
                // blueService has been assigned.
                sendAlarmStartIfConnected();

            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

                blueService = null;
            }
        };
        super.bindBlueService();
    }

    /**
     * Sends "ALARM_START" only when the service reports a non-null, non-empty connected address.
     * The send is posted on the app handler to run 1000 ms later.
     */
    public void sendAlarmStartIfConnected() {

        if (blueService.getConnectedAddress() != null && !blueService.getConnectedAddress().isEmpty()) {
            // Held here: unbinding on close clears the field before this runs.
            final BlueService service = blueService;
            App.getHandler().postDelayed(() -> {
                service.sendMessage("ALARM_START");
            }, 1000);

        }
    }

    /**
     * Unlike the start path, this checks blueService for null, because onDestroy can run before
     * the connection callback arrives or after a disconnect.
     */
    public void sendAlarmStopIfConnected() {
        if (blueService != null && blueService.getConnectedAddress() != null && !blueService.getConnectedAddress().isEmpty()) {
            // Held here: unbinding on close clears the field before this runs.
            final BlueService service = blueService;
            // The posted runnable can outlive the activity: the stop message goes out about one
            // second after onDestroy.
            App.getHandler().postDelayed(() -> {
                service.sendMessage("ALARM_STOP");
            }, 1000);
        }
    }

    /**
     * Receives every state change the listener forwards; it does nothing with them.
     */
    protected void onStateChanged(int newState) {


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // binding must be set before setupClickListeners, which captures this.binding.
        binding = AlarmFullscreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupClickListeners();
        ClickUtils.setupWindowFlags(this);

        // Binding is asynchronous, so the ringtone starts whether or not the service has connected
        // yet.
        bindBlueService();
        playAlarmRingtone();

        binding.timeText.setText(ClickUtils.formatTime(System.currentTimeMillis()));
        ClickUtils.hideSystemUi(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // sendAlarmStopIfConnected reads blueService, so it has to run before unbindBlueService.
        sendAlarmStopIfConnected();
        unbindBlueService();

        // stop() is skipped when playback never started, for example after prepare failed.
        // release() runs either way.
        if (player.isPlaying()) player.stop();
        player.release();

        ClickUtils.restoreSystemUi(this);
    }
}
