/*
 * Public entry point that validates merchant payment parameters from a Map and starts a payment.
 * pay checks the five required fields in a fixed order, then network availability, then whether a
 * particular external payment app is installed. If it is installed, pay launches that app's
 * billing activity for a result; otherwise it shows a progress dialog and starts a
 * VersionRequestThread, whose reply reaches BillingHandler. Toasts and the fallback request only
 * happen when NetworkChecker.isEnabled returns true.
 */
package com.branelio.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.branelio.model.PaymentParams;
import com.branelio.model.ServerConfig;
import com.branelio.net.VersionRequestThread;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对外接口
 */
public final class BraneLio {

    /**
     * Checked before every toast and before the fallback version request.
     */
    private NetworkChecker checker;

    Activity activity;

    /**
     * Shown by pay and dismissed by BillingHandler when the reply arrives; package-private so the
     * handler can reach it.
     */
    Dialog progressDialog = null;

    /**
     * Filled by BillingHandler from the server reply and read by InstallClickListener.
     */
    ServerConfig config = null;

    public BraneLio(Activity activity, NetworkChecker checker) {
        this.activity = activity;
        this.checker = checker;
    }

    /**
     * Created during construction, so it is bound to the constructing thread's Looper. Construct
     * BraneLio on the UI thread.
     */
    private Handler handler = new BillingHandler(this);

    /**
     * 调用支付
     */
    public final void pay(Map p, boolean isNetResult) {
        PaymentParams params = new PaymentParams();
        // Missing keys give null; a non-String value under any of these keys throws
        // ClassCastException out of pay.
        params.merId = (String) p.get("merId");
        params.goodsId = (String) p.get("goodsId");
        params.orderId = (String) p.get("orderId");
        params.merDate = (String) p.get("merDate");
        params.amount = (String) p.get("amount");
        params.merPriv = (String) p.get("merPriv");
        params.expand = (String) p.get("expand");
        params.isNetResult = isNetResult;
        // Only the first missing or empty required field is reported, in the order merId, goodsId,
        // orderId, merDate, amount; merPriv and expand may be null.
        boolean par = true;
        if (params.merId == null || "".equals(params.merId)) {
            par = false;
            if (checker.isEnabled()) {
                Toast.makeText(activity, "商户号不能为空！", Toast.LENGTH_SHORT).show();
            }
        } else if (params.goodsId == null || "".equals(params.goodsId)) {
            par = false;
            if (checker.isEnabled()) {
                Toast.makeText(activity, "商品号不能为空！", Toast.LENGTH_SHORT).show();
            }
        } else if (params.orderId == null || "".equals(params.orderId)) {
            par = false;
            if (checker.isEnabled()) {
                Toast.makeText(activity, "定单号不能为空！", Toast.LENGTH_SHORT).show();
            }
        } else if (params.merDate == null || "".equals(params.merDate)) {
            par = false;
            if (checker.isEnabled()) {
                Toast.makeText(activity, "定单日期不能为空！", Toast.LENGTH_SHORT).show();
            }
        } else if (params.amount == null || "".equals(params.amount)) {
            par = false;
            if (checker.isEnabled()) {
                Toast.makeText(activity, "商品金额不能为空！", Toast.LENGTH_SHORT).show();
            }
        }
        if (par) {
            boolean network = true;
            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo neti = manager.getActiveNetworkInfo();
            // No active network, or one that is not available, ends the flow with a toast.
            if (neti == null) {
                network = false;
            } else if (!neti.isAvailable()) {
                network = false;
            }
            if (network) {
                // Flag 0 asks for basic PackageInfo only; the names are collected so contains can
                // test for the payment app.
                List<PackageInfo> installedPackages = activity.getPackageManager().getInstalledPackages(0);
                List<String> packageNames = new ArrayList<String>();
                if (installedPackages != null) {
                    for (int i = 0; i < installedPackages.size(); i++) {
                        packageNames.add(installedPackages.get(i).packageName);
                    }
                }
                if (packageNames.contains("com.umpay.huafubao")) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.umpay.huafubao", "com.umpay.huafubao.ui.BillingActivity"));
                    intent.putExtra("merId", params.merId);
                    intent.putExtra("goodsId", params.goodsId);
                    intent.putExtra("orderId", params.orderId);
                    intent.putExtra("merDate", params.merDate);
                    intent.putExtra("amount", params.amount);
                    intent.putExtra("merPriv", params.merPriv);
                    intent.putExtra("expand", params.expand);
                    intent.putExtra("isNetResult", params.isNetResult);
                    // Request code 5554 identifies the result in the activity's onActivityResult;
                    // all parameters go as extras under the same keys as the input Map.
                    activity.startActivityForResult(intent, 5554);
                } else {
                    // When isEnabled returns false nothing happens here: no dialog and no request.
                    if (checker.isEnabled()) {
                        progressDialog = ProgressDialog.show(activity, "提示", "正在检查安全支付环境....");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // put declares JSONException; with these constant keys and String
                            // values it does not throw.
                            jsonObject.put("clientName", "BraneLio");
                            jsonObject.put("versionCode", "1.0");
                            jsonObject.put("type", "1");
                            String json = jsonObject.toString();
                            // The thread posts back through this.handler, so BillingHandler runs
                            // on the thread that constructed BraneLio.
                            VersionRequestThread request = new VersionRequestThread(this.handler, json);
                            request.start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                if (checker.isEnabled()) {
                    Toast.makeText(activity, "没有可用的网络！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
