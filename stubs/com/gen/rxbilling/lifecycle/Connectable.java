// Stand-in for RxBilling's connectable contract (com.gen.rxbilling, not served here): something
// whose connection is a Flowable that stays open while subscribed.
package com.gen.rxbilling.lifecycle;

import io.reactivex.Flowable;

public interface Connectable<T> {
    Flowable<T> connect();
}
