/*
 * Checked error for login failures. It extends Throwable directly, so catch (Exception) does not
 * catch it.
 */
package com.dorvira.model.data;

public class BadLoginException extends Throwable {
    public BadLoginException(String s) {
        super(s);
    }
}
