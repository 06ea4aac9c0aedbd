/*
 * Hands a list to a callback on the Android main thread after a hop through the computation
 * scheduler; the callback receives the same list once.
 */
package com.evralio.market.util;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 在后台线程接手列表，在主线程交给回调
 */
public class AsyncHelper {

    public static <T> void runAsync(List<T> list, Action1<List<T>> callback) {
        Observable.just(list).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }
}
