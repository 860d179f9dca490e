package com.dorvira.model.FSM;

import com.dorvira.android.DorviRaLog;

/**
 * Base class for a state of an FSM.
 */
public abstract class FSMState {
    protected final FSM mStateMachine;
    protected int mErrorCode;
    protected String mErrorString;

    /**
     * Constructor.
     *
     * @param stateMachine the owning state machine.
     */
    protected FSMState(FSM stateMachine) {
        mStateMachine = stateMachine;
    }

    /**
     * Unexpected call in this state. Moves the machine into an error state.
     */
    protected void onFatalIllegalState() throws IllegalStateException {
        // This goes through error, which for media states moves the owning machine to an error
        // state. Nothing is thrown here.
        error(FSM.ERROR_ILLEGAL_STATE, "Illegal state : " + this.toString());
    }

    /**
     * Unexpected call in this state that leaves the state valid. Only logs it.
     */
    public void onNonFatalIllegalState() throws IllegalStateException {
        // The state stays current and only a log line is written.
        DorviRaLog.e(1, illegalStateString());
    }

    protected String illegalStateString() {
        return "Illegal state : " + this.toString();
    }

    /**
     * Operations to do on leaving.
     */
    public abstract void leave();

    /**
     * Operations to do on entering.
     */
    public abstract boolean enter();

    /**
     * Get the error string of this state.
     *
     * @return the error string.
     */
    String errorString() {
        // Null until a subclass sets it. FSM reads it when entering the next state fails.
        return mErrorString;
    }

    /**
     * Get the error code of this state.
     *
     * @return the error code.
     */
    int errorCode() {
        // Defaults to 0, the same value as FSM.ERROR_UNKNOWN.
        return mErrorCode;
    }

    /**
     * Transition to an error state.
     *
     * @param errorCode   the error code.
     * @param errorString the error string.
     */
    public abstract void error(int errorCode, String errorString);

    /**
     * Return a string representation of this state.
     *
     * @return a String representation of this FSM state.
     */
    @Override
    public abstract String toString();
}
