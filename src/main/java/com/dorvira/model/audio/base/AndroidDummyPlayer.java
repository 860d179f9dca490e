/*
 * Stands in for a real player when there is no file: it plays nothing and instead counts simulated
 * time, 200 ms per RxJava interval tick, up to a fixed 70 s duration. Preparing succeeds at once,
 * start runs the ticker and reports started, and reaching the end disposes the ticker and reports
 * a natural stop. Stop and release dispose the ticker too, and position and seeking read and write
 * the same counter.
 */
package com.dorvira.model.audio.base;

import com.dorvira.model.media.audio.interfaces.DorviRaAudioEngine;
import com.dorvira.model.media.audio.interfaces.DorviRaMediaObject;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Dummy Android low level audio player.
 */
public class AndroidDummyPlayer extends Player {

    private static final int PROGRESS_INTERVAL_MS = 200;
    /**
     * 70000 ms; at 200 ms per tick from 0, the end is reached on the 350th tick.
     */
    private static final int TOTAL_DURATION = 70000;
    private long currTime = 0;
    Disposable subscription;
    boolean paused = true;

    public AndroidDummyPlayer(DorviRaMediaObject.Listener listener) {
        super(listener, DorviRaAudioEngine.AudioFormat.UNKNOWN, "");
    }

    @Override
    protected synchronized boolean doPrepare() {
        this.prepared();
        return true;
    }

    @Override
    protected synchronized void doStart() {
        // Drops any earlier ticker so that only one ever advances currTime.
        if (subscription != null)
            subscription.dispose();

        this.paused = false;
        Observable.interval(PROGRESS_INTERVAL_MS, PROGRESS_INTERVAL_MS, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<Long>() {
                    private Disposable ticker;

                    @Override
                    public void onSubscribe(Disposable d) {
                        ticker = d;
                        subscription = d;
                    }

                    @Override
                    public void onNext(Long val) {
                        boolean finished;
                        synchronized (AndroidDummyPlayer.this) {
                            // A tick already in flight when its ticker was disposed is ignored.
                            if (ticker.isDisposed())
                                return;

                            if (!paused) {
                                currTime += PROGRESS_INTERVAL_MS;
                            }

                            finished = currTime >= TOTAL_DURATION;
                            if (finished) {
                                stopTimer();
                            }
                        }
                        // Outside the player's lock, since stopped takes the media object's lock,
                        // which is held while doStop waits for the player's lock.
                        if (finished) {
                            stopped(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        this.started();
    }

    @Override
    protected synchronized void doStop() {
        stopTimer();
        stopped(false);
        // After reporting the stop, it reports prepared again so the dummy can be started once
        // more. currTime is kept, so a restart continues from the same position.
        prepared();
    }

    @Override
    protected synchronized void doRelease() {
        stopTimer();
    }

    protected void stopTimer() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    @Override
    protected long doPosition() {
        return currTime;
    }

    @Override
    protected synchronized void doSetPosition(long position) {
        currTime = position;
    }

    @Override
    protected long doDuration() {
        return TOTAL_DURATION;
    }

    @Override
    public String toString() {
        return "Android Dummy Player";
    }
}
