package base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: knows whether banner ads can be requested at all.
 */
public class SmartWatchBaseActivity extends AppCompatActivity {

    /** Banners need a network; without one the ad views are left as they are. */
    protected boolean canShowAds() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null with no default network. A network still connecting counts
        // as none.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
