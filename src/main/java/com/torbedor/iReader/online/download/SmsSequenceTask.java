/*
 * sendNext advances sendIndex, sends one SMS and hands 1 or 0 to a new FeeSmsListener, which
 * decides what comes next.
 */
package com.torbedor.iReader.online.download;

import android.telephony.SmsManager;

import java.io.Serializable;

/**
 * The fee SMS of an unpaid order, sent one after the other through the system's SMS service
 * (confirmWaitMs apart when the order asks for a wait), each with the order id as its text;
 * FeeSmsListener takes each result. Once all are sent (601) the order server is asked again
 * (OrderManager.confirm), and only its answer says whether the order is paid.
 */
public final class SmsSequenceTask implements Serializable {
	/** The SMS sent last, -1 before the first. */
	int sendIndex = -1;
	String[] smsAddresses;
	String orderId;
	int confirmWaitMs;

	public final void sendNext() {
		sendIndex++;
		int result = 1;
		try {
			// The index is advanced first, so the first call sends to address 0. A result of 1
			// only means the call returned, since no sent intent is given. An index past the end,
			// or a null array, is caught and reported as 0.
			SmsManager.getDefault().sendTextMessage(smsAddresses[sendIndex], null, orderId, null, null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			result = 0;
		}
		new FeeSmsListener(this).onResult(result, orderId);
	}
}
