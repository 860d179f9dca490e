/*
 * Wraps an Observable so that, when a lifecycle provider is given, emissions are delivered on the
 * Android main thread and the stream ends when that activity or fragment reaches DESTROY. A null
 * provider returns the Observable unchanged, with no thread switch and no lifecycle binding.
 */
package com.dorvira.mark2ui;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ObservableHelper {
    public static <T> Observable<? extends T> call(final Observable<? extends T> observable, RxAppCompatActivity provider) {
        // observeOn comes before the lifecycle transformer, so delivery moves to the main thread
        // and bindUntilEvent then ends the stream when DESTROY is emitted.
        return provider != null ? observable.observeOn(AndroidSchedulers.mainThread()).compose(provider.bindUntilEvent(ActivityEvent.DESTROY)) : observable;
    }

    public static <T> Observable<? extends T> call(final Observable<? extends T> observable, RxFragment provider) {
        return provider != null ? observable.observeOn(AndroidSchedulers.mainThread()).compose(provider.bindUntilEvent(FragmentEvent.DESTROY)) : observable;
    }

    public static <T> Observable<? extends T> call(final Observable<? extends T> observable, RxDialogFragment provider) {
        return provider != null ? observable.observeOn(AndroidSchedulers.mainThread()).compose(provider.bindUntilEvent(FragmentEvent.DESTROY)) : observable;
    }

    /**
     * With no provider, nothing is added: no main-thread delivery and no lifecycle binding.
     */
    public static <T> Observable<? extends T> call(final Observable<? extends T> observable) {
        return observable;
    }
}
