package com.evralio.market.search.task;

import rx.Subscriber;

/**
 * Subscriber that ignores every callback; subclasses override the ones they need.
 */
public class SearchSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
