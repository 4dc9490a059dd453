/*
 * Both factory methods give the same transformer, for use with compose(); applySchedulers only
 * delegates.
 */
package com.pritarel.airdoctor.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a request on the io scheduler and hands its result to the main thread.
 */
public class RxSchedulers {

    public static <T> ObservableTransformer<T, T> singleSchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn moves the upstream work off the subscribing thread and observeOn
                // switches only the downstream delivery, so swapping the two calls would keep the
                // same threads.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return singleSchedulers();
    }
}
