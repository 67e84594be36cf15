/*
 * A one-method callback; the interface gives no meaning to the code or the data.
 */
package com.torbedor.iReader.app;

/**
 * Told the result of an operation: a code and its data.
 */
public interface ResultListener {
    void onResult(int code, Object data);
}
