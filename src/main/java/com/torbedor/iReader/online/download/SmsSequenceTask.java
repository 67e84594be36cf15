package com.torbedor.iReader.online.download;

import java.io.Serializable;

/**
 * The fee SMS of an order, sent one after the other (confirmWaitMs apart when the order asks for
 * a wait); FeeSmsListener takes each result. Billing is not rebuilt here: no fee SMS is sent, so
 * each one is reported not sent and the order stays unpaid (message 602).
 */
public final class SmsSequenceTask implements Serializable {
	int sendIndex;
	String[] smsAddresses;
	String orderId;
	int confirmWaitMs;

	public final void sendNext() {
		new FeeSmsListener(this).onResult(0, orderId);
	}
}
