package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zenvatix.bluetooth.sync.notifications.service.BlueService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class H6ScreenshotTest {
    private void shot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/h6shots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BlueService service = Robolectric.buildService(BlueService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BlueService.class), service.onBind(new Intent()));
        shot(Robolectric.buildActivity(AlarmActivity.class).setup().get(), "alarm");
        shot(Robolectric.buildActivity(AlarmFullscreenActivity.class).setup().get(), "ringing");
        shot(Robolectric.buildActivity(MainActivitySmartWatch.class).setup().get(), "watch");
        shot(Robolectric.buildActivity(BarcodeActivity.class, new Intent().putExtra("BLUETOOTH_ID", "AA:BB:CC:DD:EE:FF")).setup().get(), "qr");
    }
}
