package com.torbedor.iReader.share;

/**
 * Stands in for the weibo post of a shared text (ShareRunnable starts it on its own thread). Weibo
 * sign-in and posting are not rebuilt, and a platform without a valid session posts nothing, so
 * nothing is sent.
 */
final class AuthHolderRunner implements Runnable {
    final ShareRunnable runner;

    AuthHolderRunner(ShareRunnable runner) {
        this.runner = runner;
    }

    @Override
    public final void run() {
    }
}
