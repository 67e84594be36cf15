/*
 * A background thread that POSTs a JSON string as a UTF-8 octet-stream body to one fixed endpoint
 * and hands the outcome to a Handler. run opens the connection, going through the system default
 * HTTP proxy when one is set, writes the body, and on HTTP 200 reads the whole reply into memory.
 * On success it posts a message whose what is requestType (3) and whose obj is the reply text.
 * Each caught failure posts what 100 with a short user-facing error text, and finally closes the
 * streams and the connection whatever the outcome.
 */
package com.branelio.net;

import android.net.Proxy;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 版本更新线程
 */
public final class VersionRequestThread extends Thread {

    /**
     * Receives the result messages; its Looper decides which thread handles them.
     */
    private Handler handler;

    private String requestJson;

    private byte[] requestBody;

    private HttpURLConnection connection;

    /**
     * Chooses the endpoint in run and is also the message code on success; only case 3 opens a
     * connection.
     */
    private int requestType = 3;

    public VersionRequestThread(Handler handler, String string) {
        this.handler = handler;
        this.requestJson = string;
    }

    /**
     * Puts flag in what and the text in obj; obtainMessage reuses pooled Message objects rather
     * than allocating.
     */
    private void postResult(int flag, String string) {
        Message msg = this.handler.obtainMessage();
        msg.what = flag;
        msg.obj = string;
        this.handler.sendMessage(msg);
    }

    @Override
    public final void run() {
        connection = null;
        OutputStream output = null;
        InputStream input = null;
        try {
            switch (requestType) {
                default:
                    break;
                case 3:
                    // getDefaultHost gives the system-configured proxy host or null; when it is
                    // set, the request goes through it as an HTTP proxy.
                    if (android.net.Proxy.getDefaultHost() != null) {
                        final java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort()));
                        connection = (HttpURLConnection) new URL(com.torbedor.iReader.app.UrlConfig.toServer("https://payment.example/hfwebbusi/pay/wxVersionUpdate.do")).openConnection(proxy);
                    } else {
                        connection = (HttpURLConnection) new URL(com.torbedor.iReader.app.UrlConfig.toServer("https://payment.example/hfwebbusi/pay/wxVersionUpdate.do")).openConnection();
                    }
                    break;
            }
            Log.i("My", "req：" + requestJson);
            // Encoded before Content-Length is set so the header carries the byte count, not the
            // character count; a 10-character ASCII string gives 10.
            requestBody = requestJson.getBytes("UTF-8");
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Content-Length", Integer.toString(requestBody.length));
            // 10 seconds, covering connection setup and each read of the reply.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // doOutput must be set before connect, otherwise getOutputStream throws.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            output = connection.getOutputStream();
            output.write(requestBody);
            output.flush();
            // Closing here completes the request body before getResponseCode waits for the reply.
            output.close();
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                input = connection.getInputStream();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                // read returns -1 at end of stream; a non-empty buffer never yields 0, so the loop
                // ends only there.
                while ((len = input.read(buffer)) > 0) {
                    data.write(buffer, 0, len);
                }
                String rev = new String(data.toByteArray(), "UTF-8");
                Log.i("My", "rev：" + rev);
                // An empty body becomes "9" so the receiver always gets non-empty text;
                // BillingHandler then fails to parse it as a JSON object and shows its parse-error
                // dialog.
                if ("".equals(rev)) {
                    rev = "9";
                }
                postResult(requestType, rev);
            } else {
                // Any status other than 200, including other 2xx codes, is reported under code
                // 100.
                postResult(100, "服务器响应错误");
                input = null;
            }
        } catch (SecurityException e) {
            postResult(100, "没有联网权限");
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            postResult(100, "连接超时");
            e.printStackTrace();
        } catch (ConnectException e) {
            postResult(100, "服务器不存在");
            e.printStackTrace();
        } catch (IOException e) {
            postResult(100, "读写数据出错");
            e.printStackTrace();
        } catch (Exception e) {
            postResult(100, "未知错误，请重试！");
            e.printStackTrace();
        } finally {
            // Close failures are swallowed so cleanup never replaces the result already posted.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            // Reset so the thread keeps no reference to a finished connection.
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
