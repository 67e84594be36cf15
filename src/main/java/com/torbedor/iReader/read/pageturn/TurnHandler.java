/*
 * Bound to the main looper, so finishTurn always runs on the main thread, whatever thread sends
 * 305; other message codes are ignored.
 */
package com.torbedor.iReader.read.pageturn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Draws the next frame of a running turn on each message 305. */
final class TurnHandler extends Handler {
	private final HandlerPageTurn turn;

	TurnHandler(HandlerPageTurn turn) {
		super(Looper.getMainLooper());
		this.turn = turn;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 305)
			turn.finishTurn();
	}
}
