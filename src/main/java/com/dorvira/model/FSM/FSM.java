package com.dorvira.model.FSM;

import com.dorvira.android.DorviRaLog;

/**
 * Finite state machine. State changes go through <code>transition</code>.
 * If entering a new state fails, the machine moves into the error state supplied by the subclass.
 */
public abstract class FSM {
    public static final int ERROR_ILLEGAL_STATE = 1;
    protected final static int ERROR_UNKNOWN = 0;
    protected final Object iStateSyncObject = new Object();

    protected FSMState mState;

    /**
     * Protected constructor.
     */
    protected FSM() {
    }

    /**
     * Transition the state machine to <code>state</code>. The current state is left and the new one entered.
     * If entering fails and the machine is not already in an error state, it moves into the error state.
     *
     * @param state the new state.
     */
    public void transition(FSMState state) {
        // The state swap and the fallback to an error state both happen under this lock, so
        // readers holding it do not see a half-finished transition.
        synchronized (iStateSyncObject) {
            // States are compared by identity. Media states are new objects each time, so passing
            // a fresh instance runs leave and enter.
            if (mState != state) {
                final FSMState previousState = mState;

                // mState must already be set by setInitialState. A null current state fails here.
                previousState.leave();
                mState = state;
                if (!state.enter()) {
                    // If the new state is itself an error state, its failed enter is kept as is.
                    if (!isInErrorState()) {
                        //entering failed, report the previous state's error
                        mState = stateError(previousState.errorCode(), previousState.errorString());
                        // The failing state's leave is not called before the error state is
                        // entered.
                        mState.enter();
                    }
                }
                // super.toString gives the identity string of this object, since toString is
                // abstract here.
                DorviRaLog.i(32, "(" + super.toString() + ")" + " : " + previousState.toString() + " -> " + mState.toString());
            }
        }
    }

    /**
     * Set the initial state.
     *
     * @param state the state to use.
     */
    protected synchronized void setInitialState(FSMState state) {
        // The initial state is stored without enter being called.
        mState = state;
    }

    /**
     * Return true if we are in an error state.
     *
     * @return true if we are in an error state.
     */
    boolean isInErrorState() {
        return mState instanceof FSMError;
    }

    /**
     * Get the error string.
     * If we are not in an error state then null is returned.
     *
     * @return the error string.
     */
    public String errorString() {
        return isInErrorState() ? mState.errorString() : null;
    }

    /**
     * Called when an error state is entered.
     *
     * @param errorCode   the error code.
     * @param errorString the error string.
     */
    public abstract void doOnError(int errorCode, String errorString);

    /**
     * Return the error state that we are in.
     *
     * @param errorCode   the error code.
     * @param errorString the error string.
     * @return the state.
     */
    public abstract FSMState stateError(int errorCode, String errorString);

    /**
     * Return a string representation for the FSM machine.
     *
     * @return the string representation.
     */
    @Override
    public abstract String toString();

    /**
     * Start the error routine.
     *
     * @param errorCode   the code.
     * @param errorString the string.
     */
    protected void error(int errorCode, String errorString) {
        // What error does is up to the current state. Media states move the machine to an error
        // state.
        mState.error(errorCode, errorString);
    }
}
