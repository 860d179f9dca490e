package com.dorvira.model.audio.base;

import com.dorvira.model.FSM.FSM;
import com.dorvira.model.FSM.FSMState;
import com.dorvira.model.media.audio.interfaces.DorviRaMediaObject;

import java.io.InvalidObjectException;
import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Audio media object driven by a state machine.
 */
abstract class MediaObject extends FSM implements DorviRaMediaObject {
    /**
     * Serialises the public operations and the callbacks from the player implementation. It is
     * separate from iStateSyncObject, which guards the state field.
     */
    private final Object mSyncObject = new Object();
    /**
     * Start and stop requests in submit order, guarded by mSyncObject.
     */
    private final ArrayDeque<Runnable> mPendingOps = new ArrayDeque<>();
    protected boolean mPrepared = false;
    /**
     * Executor for state changes and listener callbacks.
     */
    private final static ExecutorService mExecutor = Executors.newFixedThreadPool(6, new AudioEngineThreadFactory());
    DorviRaMediaObject.Listener mListener = null;

    /**
     * Construct the audio media object.
     *
     * @param listener the callback from recorder and player.
     */
    MediaObject(Listener listener) {
        //Uninitialised is not an error state, continue....
        setInitialState(stateUninitialised());
        // The listener is stored after the initial state is set, and callbacks only use it later.
        mListener = listener;
    }

    /**
     * Return the state.
     *
     * @return the FSM state.
     */
    final MediaStateBase state() {
        synchronized (iStateSyncObject) {
            // Every state of a media object is a MediaStateBase, so this cast holds.
            return (MediaStateBase) mState;
        }
    }

    /**
     * Return an enum of the current state.
     *
     * @return the enumerator.
     */
    State stateEnum() {
        //noinspection ConstantConditions
        return state().id();
    }

    /**
     * Run the runnable on the executor.
     *
     * @param runnable the task to run.
     */
    protected static void execute(Runnable runnable) {
        // The pool is shared by every media object and has 6 threads, so queued tasks can run at
        // the same time. Listener callbacks may not run in submit order; start and stop requests
        // keep theirs through mPendingOps.
        mExecutor.execute(runnable);
    }

    /**
     * Call when the media is uninitialised.
     *
     * @return the uninitialised state.
     */
    final MediaStateBase stateUninitialised() {
        return new MediaStateUninitialised(this);
    }

    /**
     * Call when the media is in the middle of an initialisation.
     *
     * @return the preparing state.
     */
    protected final MediaStateBase statePreparing() {
        return new MediaStatePreparing(this);
    }

    /**
     * Call when the media is in the initialised state.
     *
     * @return the initialised state.
     */
    final MediaStateBase statePrepared() {
        return new MediaStatePrepared(this);
    }

    /**
     * Call when the player is in the middle of starting.
     *
     * @return the state of starting.
     */
    public MediaStateBase stateStarting() {
        return new MediaStateStarting(this);
    }

    /**
     * Call when the media is in the running state.
     *
     * @return the state of running.
     */
    MediaStateBase stateRunning() {
        return new MediaStateRunning(this);
    }

    /**
     * Call when the media is in the middle of stopping.
     *
     * @return the state of stopping.
     */
    MediaStateBase stateStopping() {
        return new MediaStateStopping(this);
    }

    /**
     * Call when the media is in the finished state.
     *
     * @return the state of finished.
     */
    public final MediaStateBase stateFinished() {
        return new MediaStateFinished(this);
    }

    /**
     * Call when the media is in the released state.
     *
     * @return the released state.
     */
    public final MediaStateBase stateReleased() {
        return new MediaStateReleased(this);
    }

    @Override
    public FSMState stateError(int errorCode, String errorString) {
        return new MediaStateError(this, errorCode, errorString);
    }

    /**
     * Prepare the audio object.
     */
    @Override
    public final void prepare() {
        synchronized (mSyncObject) {
            // Cleared first so the next Prepared state sends onPrepared again. prepare runs on the
            // caller's thread.
            mPrepared = false;
            state().prepare();
        }
    }

    /**
     * Start the audio object.
     */
    @Override
    public final void start() {
        synchronized (mSyncObject) {
            // Queued to the executor, so start returns before the state changes. The task takes
            // the lock again when it runs.
            mPendingOps.add(() -> state().start());
            execute(this::runNextPendingOp);
        }
    }

    /**
     * Stop the audio object.
     */
    @Override
    public final void stop() {
        synchronized (mSyncObject) {
            mPendingOps.add(() -> state().stop());
            execute(this::runNextPendingOp);
        }
    }

    /**
     * Run the oldest queued start or stop request, so requests apply in submit order.
     */
    private void runNextPendingOp() {
        synchronized (mSyncObject) {
            Runnable op = mPendingOps.poll();
            if (op != null) {
                op.run();
            }
        }
    }

    /**
     * Release the audio object. No further methods can be called after this.
     */
    @Override
    public final void release() {
        // Unlike start and stop, release runs on the calling thread.
        synchronized (mSyncObject) {
            synchronized (mSyncObject) {
                state().release();
            }
        }
    }

    /**
     * Current position in milliseconds. Zero if not yet prepared.
     *
     * @return the position in milliseconds.
     */
    @Override
    public final long position() {
        synchronized (mSyncObject) {
            // States that do not override position treat the call as illegal, move to the error
            // state and return 0.
            return state().position();
        }
    }

    /**
     * Duration in milliseconds. Zero if not yet prepared.
     *
     * @return the duration in milliseconds.
     */
    @Override
    public final long duration() {
        synchronized (mSyncObject) {
            return state().duration();
        }
    }

    @Override
    public boolean isPrepared() {
        // Reads the state three times without a lock, so a concurrent transition can change the
        // answer between reads.
        return (stateEnum() == State.PREPARED ||
                stateEnum() == State.STARTING ||
                stateEnum() == State.RUNNING);
    }

    /**
     * Is the media prepared, running, stopping or finished.
     *
     * @return true if the media is initialised.
     */
    final boolean isInitialised() {
        // Unlike isPrepared, this counts Stopping and Finished but not Starting. A finished object
        // is initialised but not prepared.
        return state() instanceof MediaStatePrepared ||
                state() instanceof MediaStateRunning ||
                state() instanceof MediaStateStopping ||
                state() instanceof MediaStateFinished;
    }

    protected abstract boolean doPrepare();

    protected abstract void doStart();

    protected abstract void doStop();

    protected void doRelease() {
        try {
            // Subclasses that override doRelease without calling this leave the engine's reference
            // in place.
            AudioEngine.engine().onAudioObjectReleased(this);
        } catch (InvalidObjectException e) {
            e.printStackTrace();
        }
    }

    protected abstract long doPosition();

    protected abstract long doDuration();

    /**
     * The listener is called on an executor thread, not the thread that raised the error.
     * mListener must be set.
     */
    @Override
    public void doOnError(int errorCode, String errorString) {
        //forward the error to the listener.
        execute(() -> mListener.onError(errorCode, errorString));
    }

    /**
     * Player implementations call these three, and the current state decides whether each report
     * is legal.
     */
    protected final void stopped(boolean finished) {
        synchronized (mSyncObject) {
            state().stopped(finished);
        }
    }

    protected final void started() {
        synchronized (mSyncObject) {
            state().started();
        }
    }

    protected void prepared() {
        synchronized (mSyncObject) {
            state().prepared();
        }
    }

    public void doOnStopped(boolean finished) {
        execute(() -> mListener.onStopped(finished));
    }

    public void doOnStarted() {
        execute(() -> mListener.onStarted());
    }

    public void doOnPrepared() {
        synchronized (mSyncObject) {
            // Blocks a second onPrepared until prepare() clears the flag.
            if (!mPrepared) {
                execute(() -> mListener.onPrepared());
                mPrepared = true;
            }
        }
    }

    /**
     * The values returned by each state's id().
     */
    public enum State {
        UNINITIALISED,
        PREPARING,
        PREPARED,
        STARTING,
        RUNNING,
        STOPPING,
        FINISHED,
        RELEASED,
        ERROR
    }

    private static class AudioEngineThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            // All executor threads share this name.
            return new Thread(r, "audio library");
        }
    }
}
