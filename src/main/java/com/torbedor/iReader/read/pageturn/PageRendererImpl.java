/*
 * Bridges threads: onFrameDrawn is called on the GL thread and only posts a message to this
 * Handler on the main looper, where handleMessage calls finishTurn.
 */
package com.torbedor.iReader.read.pageturn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torbedor.iReader.read.render.GlPageRenderer;

/**
 * Carries a GL turn on: after each frame its renderer has drawn, the turn's next step runs on the
 * main thread (message 305, as TurnHandler does for the Canvas turns), unless the turn has ended
 * in between.
 */
final class PageRendererImpl extends Handler implements GlPageRenderer {
	private final PageTurnAnimation turn;

	PageRendererImpl(PageTurnAnimation turn) {
		super(Looper.getMainLooper());
		this.turn = turn;
	}

	@Override
	public void onFrameDrawn() {
		sendEmptyMessage(305);
	}

	@Override
	public void handleMessage(Message msg) {
		// isTurning is checked when the message is handled, so messages queued before a turn was
		// aborted do nothing.
		if (msg.what == 305 && turn.pageRenderer.isTurning())
			turn.finishTurn();
	}
}
