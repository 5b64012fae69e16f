// Stand-in for com.gen.rxbilling.lifecycle.BillingConnectionManager (RxBilling, not served here):
// holds the billing connection open from the owner's start to its stop.
package com.gen.rxbilling.lifecycle;

import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.disposables.Disposable;

public class BillingConnectionManager<T> implements DefaultLifecycleObserver {
    private final Connectable<T> connectable;
    private Disposable connection;

    public BillingConnectionManager(Connectable<T> connectable) {
        this.connectable = connectable;
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        connection = connectable.connect().subscribe(
                client -> Log.d("RxBilling", "connected"),
                error -> Log.w("RxBilling", "connection failed", error));
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        if (connection != null) {
            connection.dispose();
            connection = null;
        }
    }
}
