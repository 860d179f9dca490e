package com.dorvira.model.FSM;

/**
 * Marker for error states. A machine whose current state implements this is in error, as
 * FSM.isInErrorState tests.
 */
public interface FSMError {
}
