/*
 * Lists messages held by BlueService and opens a detail screen for the row that is tapped.
 * onCreate loads the stored themes as the adapter's first data, binds to the service and builds
 * the list. When the connection arrives, the adapter switches to the service's message list and a
 * listener is registered. That listener refreshes the list and scrolls it on each new message.
 * onDestroy clears the service's messages, removes the listener and unbinds.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.service.BlueService;

import adapter.MessagesAdapter;

import java.io.ByteArrayOutputStream;
import java.util.List;

import databinding.ActivityMessagesBinding;
import entity.Theme;

public class MessagesActivity extends AppCompatActivity {

    /**
     * Holds the themes read from the database. They are handed to the adapter as its data only
     * until the service connection replaces them with the service's messages.
     */
    List<Theme> messages;

    private ActivityMessagesBinding binding;
    private MessagesAdapter messageAdapter;

    private BlueService blueService;
    private BlueService.BlueServiceListener serviceListener;

    private ServiceConnection serviceConnection;

    /**
     * Packs the row's data under the keys MessageInfoActivity reads. PNG is lossless, so the
     * quality argument of 100 has no effect, and a null icon sends no ICON extra at all.
     */
    private void openMessageInfo(Bitmap icon, int themeId, String title,
                                 String message) {
        Intent intent = new Intent(this, MessageInfoActivity.class);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("TITLE", title);
        intent.putExtra("THEME_ID", themeId);

        if (icon != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, baos);
            intent.putExtra("ICON", baos.toByteArray());
        }

        startActivity(intent);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onCloseClicked(View v) {
        finish();
    }

    private void setupViews() {
        binding.closeButton.setColorFilter(Color.WHITE);

        // The adapter calls openMessageInfo through this method reference when a row is tapped.
        messageAdapter = new MessagesAdapter(messages, this::openMessageInfo);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // Both flags set the order and anchoring of the rows, and onMessage scrolls to the last
        // adapter position after each new message.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        binding.messagesList.setLayoutManager(mLayoutManager);
        binding.messagesList.setAdapter(messageAdapter);

        binding.backButton.setOnClickListener(this::onBackClicked);
        binding.closeButton.setOnClickListener(this::onCloseClicked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding =
                DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_messages, null, false);
        setContentView(binding.getRoot());

        messages = App.getDatabase().themeDao().getAll();

        serviceListener = new BlueService.BlueServiceListener() {

            @Override
            public void onConnected() {

            }

            @Override
            public void onStateChanged(int state) {

            }

            @Override
            public void onMessage(String text) {
                messageAdapter.notifyDataSetChanged();
                binding.messagesList.scrollToPosition(messageAdapter.getItemCount() - 1);

            }

            @Override
            public void onScanModeChanged(boolean isDiscoverable) {

            }
        };

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast works only for a binder from the same process that is a
                // BlueService.LocalBinder.
                blueService = ((BlueService.LocalBinder) service).getService();

                // This callback is posted to the main thread, so it runs after onCreate has
                // returned and setupViews has created messageAdapter.
                messageAdapter.setMessages(blueService.getMessages());

                blueService.addListener(serviceListener);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

                // With blueService null, onDestroy skips clearMessages and removeListener.
                blueService = null;
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running. The binding is held until
        // unbindService in onDestroy.
        bindService(new Intent(this, BlueService.class), serviceConnection
                , Context.BIND_AUTO_CREATE);

        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Leaving this screen clears the service's stored messages as well as removing the
        // listener, and unbinds even if the bind has not completed.
        if (blueService != null) {
            blueService.clearMessages();
            blueService.removeListener(serviceListener);
        }
        unbindService(serviceConnection);

        super.onDestroy();
    }
}
