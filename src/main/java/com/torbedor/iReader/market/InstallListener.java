/*
 * One-method callback that UpdateUtil.install uses to report a failed install.
 */
package com.torbedor.iReader.market;

/**
 * Told when a downloaded package cannot be installed (UpdateUtil.install).
 */
public interface InstallListener {
    void onInstallError();
}
