/*
 * An IOException subtype that only passes its message to the parent constructor.
 */
package com.dorvira.model.io;

import java.io.IOException;

public class NoConnectivityException extends IOException {

	public NoConnectivityException(String message) {
		super(message);
	}
}
