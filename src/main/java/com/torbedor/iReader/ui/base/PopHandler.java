/*
 * Handler on the main looper that keeps its pop-up. It does not override handleMessage, so only
 * runnables posted to it do anything.
 */
package com.torbedor.iReader.ui.base;

import android.os.Handler;
import android.os.Looper;

/**
 * The pop-up's handler on the main thread; it runs the removal after the slide-out.
 */
final class PopHandler extends Handler {
	final BasePop pop;

	PopHandler(BasePop pop) {
		super(Looper.getMainLooper());
		this.pop = pop;
	}
}
