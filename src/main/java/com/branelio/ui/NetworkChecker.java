/*
 * Callback whose answer gates the toasts, the progress dialog and the version request in pay.
 */
package com.branelio.ui;

public interface NetworkChecker {

    public boolean isEnabled();
}
