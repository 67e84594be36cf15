/*
 * Wraps one BraneLio instance bound to an activity and a network checker. pay records the order id
 * before handing over the whole order map, so the id is still known when the payment result
 * arrives later.
 */
package com.torbedor.iReader.online.download;

import android.app.Activity;

import com.branelio.ui.BraneLio;
import com.branelio.ui.NetworkChecker;

import java.util.Map;

/**
 * Payment through the Huafubao app (the com.branelio library): the order's fields (merId, goodsId,
 * orderId, merDate, amount, merPriv, expand) go to BraneLio.pay, which starts the payment app or
 * offers to install it. Its answer comes to the activity with request code 5554, after which the
 * order server is asked again (PurchaseCallback, message 603); the app takes no answer as paid.
 */
final class HuafubaoPayment {
	private final BraneLio payment;
	/** The order paid for. */
	String orderId;

	HuafubaoPayment(Activity activity, NetworkChecker checker) {
		payment = new BraneLio(activity, checker);
	}

	final void pay(Map order) {
		// OrderManager reads this id back when message 603 arrives, to confirm this order.
		orderId = (String) order.get("orderId");
		payment.pay(order, true);
	}
}
