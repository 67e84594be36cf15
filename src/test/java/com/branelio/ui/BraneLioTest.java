/*
 * Robolectric tests for the payment object's pay(params, flag) flow. When the NetworkChecker it is
 * given returns true, pay toasts the first missing order field. With a complete order it shows
 * progressDialog while a request runs off the main thread, then shows an alert dialog with the
 * outcome. The waiting tests sleep and then idle the main looper, so that the results posted back
 * to it are delivered.
 */
package com.branelio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.database.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BraneLioTest {
    /**
     * Holds every field pay needs; each test removes keys from a fresh copy.
     */
    private static Map<String, String> order() {
        Map<String, String> p = new HashMap<String, String>();
        p.put("merId", "m1");
        p.put("goodsId", "g1");
        p.put("orderId", "o1");
        p.put("merDate", "20261215");
        p.put("amount", "100");
        return p;
    }

    private static NetworkChecker enabled(final boolean on) {
        return new NetworkChecker() {
            @Override
            public boolean isEnabled() {
                return on;
            }
        };
    }

    @Test
    public void theFirstMissingFieldIsReportedOnlyWhenCheckingIsOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> p = order();
        // Both orderId and amount are removed, yet only the orderId message is expected, so
        // checking stops at the first missing field and orderId is checked before amount.
        p.remove("orderId");
        p.remove("amount");
        new BraneLio(activity, enabled(false)).pay(p, false);
        assertNull(ShadowToast.getLatestToast());
        new BraneLio(activity, enabled(true)).pay(p, false);
        assertEquals("定单号不能为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutThePaymentAppTheServerIsAskedAndAFailureIsShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BraneLio payment = new BraneLio(activity, enabled(true));
        payment.pay(order(), false);
        // The dialog appears at once, before any reply, because the request itself runs on another
        // thread.
        assertTrue(payment.progressDialog.isShowing());
        // The payment server cannot be reached here: the reply is the error message.
        for (int i = 0; i < 300 && payment.progressDialog.isShowing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().length() > 0);
    }

    @Test
    public void aServerThatNeverRepliesEndsTheWaitWithATimeout() throws Exception {
        // The connection is taken but no reply ever comes.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Port 0 picks a free port. With a backlog of 1 and no accept(), the system still
        // completes the connection, so the client connects but its read waits until its timeout.
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            PreferenceStore.getInstance().init(activity);
            // Setting the base address in the preference store sends the request to the silent
            // socket.
            PreferenceStore.getInstance().putString(UrlConfig.SERVER_BASE, "http://127.0.0.1:" + server.getLocalPort());
            BraneLio payment = new BraneLio(activity, enabled(true));
            payment.pay(order(), false);
            for (int i = 0; i < 300 && payment.progressDialog.isShowing(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
            // The alert carries the timeout text, not a general error message.
            assertEquals("连接超时", message.getText().toString());
        } finally {
            // Closing in finally frees the port even when an assertion fails.
            server.close();
        }
    }
}
