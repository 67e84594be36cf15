/*
 * Callback interface with separate success and error paths for a platform sign-in.
 */
package com.torbedor.iReader.share;

import android.os.Bundle;

/**
 * The answer of a platform's sign-in: the values of its reply, or the error.
 */
public interface AuthListener {
    void onSuccess(Bundle values);

    void onError(Exception error);
}
