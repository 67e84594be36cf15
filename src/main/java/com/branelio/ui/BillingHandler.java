/*
 * Runs on the Looper of the thread that built BraneLio and turns VersionRequestThread results into
 * dialogs. It first dismisses the owner's progress dialog, then shows the error text for what 100.
 * Any other code is parsed as JSON, its URL is stored in a fresh ServerConfig on the owner, and an
 * install prompt is shown whose confirm button runs InstallClickListener.
 */
package com.branelio.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.branelio.model.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新HANDLER
 */
final class BillingHandler extends Handler {

    final BraneLio owner;

    BillingHandler(BraneLio owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        // pay sets progressDialog before starting the request, so it is non-null whenever a
        // message arrives.
        owner.progressDialog.dismiss();
        if (msg.what == 100) {
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
            builder.setTitle("提示").setMessage(msg.obj.toString()).setPositiveButton("确定", null);
            AlertDialog al = builder.create();
            al.show();
        } else {
            // Replaced before parsing, so a failed parse leaves a ServerConfig whose url may be
            // null.
            owner.config = new ServerConfig();
            try {
                JSONObject jsonRev = new JSONObject(msg.obj.toString());
                // The value is discarded; getString throws JSONException when retCode is absent,
                // so this only checks that the key is present.
                jsonRev.getString("retCode");
                owner.config.url = jsonRev.getString("URL");
            } catch (JSONException e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
                builder.setTitle("提示").setMessage("解析服务器数据错误。").setPositiveButton("确定", null);
                AlertDialog al = builder.create();
                al.show();
                e.printStackTrace();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
            builder.setTitle("提示").setMessage("您手机上没有安装安全支付服务，是否安装？").setPositiveButton("确定", new InstallClickListener(this));
            builder.setNegativeButton("取消", null);
            builder.create().show();
            super.handleMessage(msg);
        }
    }
}
