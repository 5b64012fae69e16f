// Stand-in for com.gen.rxbilling.connection.RepeatConnectionTransformer (RxBilling, not served
// here): one connection shared by all subscribers, its client replayed to late ones, and opened
// again when it closes while subscribers remain.
package com.gen.rxbilling.connection;

import org.reactivestreams.Publisher;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

public class RepeatConnectionTransformer<T> implements FlowableTransformer<T, T> {
    @Override
    public Publisher<T> apply(Flowable<T> upstream) {
        return upstream.repeat().replay(1).refCount();
    }
}
