package com.braletor.eagle.base.http.api;

import com.braletor.eagle.base.http.callbacks.BaseApiCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds the subscriptions of one screen so that {@link #unSubscribe()} can drop them all when the
 * screen goes away. Threading is the caller's: the observables come already through
 * {@link Api#applySchedulers(Observable)} (io, results on the main thread).
 */
public class BaseRxAction {
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public <T> void addSubscription(Observable<T> observable, DisposableObserver<T> observer) {
        mCompositeDisposable.add(observable.subscribeWith(observer));
    }

    /**
     * Runs a second step on each result of the first one. The second observable is subscribed on
     * the io scheduler and its results reach the callback on the main thread.
     */
    public <A, B> void addSubscriptionChain(Observable<A> observable, final Function<A, Observable<B>> function, BaseApiCallback<B> callback) {
        Observable<B> chain = observable.flatMap(new Function<A, ObservableSource<B>>() {
            @Override
            public ObservableSource<B> apply(A a) throws Exception {
                return function.apply(a).subscribeOn(Schedulers.io());
            }
        }).observeOn(AndroidSchedulers.mainThread());
        addSubscription(chain, callback);
    }

    /**
     * Disposes every subscription added so far; later ones can still be added.
     */
    public void unSubscribe() {
        mCompositeDisposable.clear();
    }
}
