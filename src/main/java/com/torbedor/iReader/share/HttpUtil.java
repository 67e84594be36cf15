/*
 * Static HTTP helpers for the share platforms. They build form and query strings from parameter
 * lists, read a response body that may be gzipped, and build an Apache HttpClient that checks
 * HTTPS against the system certificate store and uses the carrier proxy when Wi-Fi is off. They
 * also parse parameters out of a callback URL and check for a live network. No method keeps state;
 * each works only on its arguments and the given Context.
 */
package com.torbedor.iReader.share;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.List;
import java.util.zip.GZIPInputStream;

import com.torbedor.iReader.share.sina.WeiboParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpUtil {
	/**
	 * Joins pairs in index order as name=value with '&' between them. It uses the one-argument
	 * URLEncoder.encode, so spaces become '+'. Null params give an empty string.
	 */
	public static String buildQueryString(final WeiboParams params) {
		String result;
		if (params != null) {
			final StringBuilder stringBuilder = new StringBuilder();
			boolean first = true;

			for (int i = 0; i < params.size(); ++i) {
				if (first) {
					first = false;
				} else {
					stringBuilder.append("&");
				}
				stringBuilder.append(URLEncoder.encode(params.getName(i))
						+ "=" + URLEncoder.encode(params.getValue(i)));
			}
			result = stringBuilder.toString();
		} else {
			result = "";
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static String buildParamString(final List nameValuePairs) {
		final StringBuilder sb = new StringBuilder();
		for (final NameValuePair nvp : (List<NameValuePair>) nameValuePairs) {
			sb.append('&');
			sb.append(nvp.getName());
			sb.append('=');
			sb.append(encodeParam(nvp.getValue()));
		}

		String result = sb.toString().substring(1);
		return result;
	}

	/**
	 * Turns form encoding into percent encoding: for "a b*~", URLEncoder gives "a+b*%7E" and the
	 * replacements give "a%20b%2A~". Null or empty input returns an empty string.
	 */
	private static String encodeParam(final String value) {
		if (!isNotEmpty(value)) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8")
			        .replace("+", "%20")
			        .replace("*", "%2A")
			        .replace("%7E", "~")
			        .replace("#", "%23");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public static String readResponseBody(final HttpResponse res) {
		final HttpEntity entity = res.getEntity();
		try {
			InputStream is = entity.getContent();
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			Header contentEncoding = res
					.getFirstHeader("Content-Encoding");
			// Wraps the stream in a GZIPInputStream when Content-Encoding contains "gzip" in any
			// letter case, so the caller gets decompressed text.
			if ((contentEncoding != null)
					&& (contentEncoding.getValue().toLowerCase()
							.indexOf("gzip") >= 0)) {
				is = new GZIPInputStream(is);
			}

			byte[] buf = new byte[512];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}

			// Bytes are decoded with the platform default charset. Any exception while reading
			// returns the marker "unknowError" instead of throwing, so callers must check for it.
			final String result = new String(out.toByteArray());
			return result;
		} catch (Exception e) {
		}

		return "unknowError";
	}

	public static HttpClient createHttpClient(final Context context) {
		HttpClient ret = null;
		try {
			final KeyStore trustStore = KeyStore
					.getInstance(KeyStore.getDefaultType());
			// Loading with null gives an empty key store, which only serves the SSLSocketFactory
			// constructor; certificate checks go through SystemTrustManager.
			trustStore.load(null, null);
			final SSLSocketFactory sf = new TrustSSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			final BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			final SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			final ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(
					params, registry);
			// These overwrite the 10-second values in the same params object before the client is
			// built, so the client gets a 50 s connect timeout and a 200 s read timeout.
			HttpConnectionParams.setConnectionTimeout(params, 50000);
			HttpConnectionParams.setSoTimeout(params, 200000);
			ret = new DefaultHttpClient(ccm, params);

			// 非 WiFi 时使用当前 APN 的代理
			final WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// Only checks whether the Wi-Fi radio is enabled, not whether Wi-Fi is connected.
			// Otherwise it reads the preferred APN row, and a non-blank proxy host becomes the
			// default proxy with the port fixed at 80.
			if (!wifiManager.isWifiEnabled()) {
				final Uri uri = Uri
						.parse("content://telephony/carriers/preferapn");
				final Cursor mCursor = context.getContentResolver().query(uri,
						null, null, null, null);

				if ((mCursor != null) && mCursor.moveToFirst()) {
					final String mProxy = mCursor
							.getString(mCursor.getColumnIndex("proxy"));

					if ((mProxy != null) && (mProxy.trim().length() > 0)) {
						HttpHost proxy = new HttpHost(mProxy, 80);
						ret.getParams().setParameter(
								ConnRoutePNames.DEFAULT_PROXY, proxy);
					}

					mCursor.close();
				}
			}
		} catch (final Exception e) {
			e.toString();
			ret = new DefaultHttpClient();
		}
		return ret;
	}

	private static boolean isNetworkAvailable(final NetworkInfo info) {
		return (info != null) && info.isAvailable() && info.isConnected();
	}

	public static boolean isNotEmpty(final String value) {
		boolean result;
		if ((value != null) && !"".equals(value)) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public static Bundle parseUrlParams(final String url) {
		String s = url.replace("weiboconnect", "http");
		Bundle bundle;
		try {
			final URL u = new URL(s);
			bundle = parseQuery(u.getQuery());
			bundle.putAll(parseQuery(u.getRef()));
		} catch (final MalformedURLException e) {
			bundle = new Bundle();
		}
		return bundle;
	}

	/**
	 * Each '&' pair is split at '='. "a" or "a=" stores an empty value, because split leaves
	 * one element. "a=b=c" stores "b".
	 */
	private static Bundle parseQuery(final String query) {
		final Bundle bundle = new Bundle();
		if (query == null) {
			return bundle;
		}

		final String[] pairs = query.split("&");
		for (final String param : pairs) {
			final String[] keyValue = param.split("=");
			bundle.putString(URLDecoder.decode(keyValue[0]), URLDecoder
					.decode(keyValue.length > 1 ? keyValue[1] : ""));
		}
		return bundle;
	}

	/**
	 * Same output shape as buildQueryString, but it encodes in UTF-8 and fetches each value by
	 * name through getValue(key) rather than by index.
	 */
	public static String buildEncodedParams(final WeiboParams params) {
		String result;
		if (params != null) {
			final StringBuilder stringBuilder = new StringBuilder();
			int count = 0;
			for (int i = 0; i < params.size(); ++i) {
				final String key = params.getName(i);
				if (count != 0) {
					stringBuilder.append("&");
				}
				try {
					stringBuilder.append(URLEncoder.encode(key, "UTF-8"))
							.append("=").append(
									URLEncoder.encode(params.getValue(key),
											"UTF-8"));
				} catch (final UnsupportedEncodingException uee) {
				}
				++count;
			}
			result = stringBuilder.toString();
		} else {
			result = "";
		}
		return result;
	}

	public static boolean isNetworkConnected(final Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService("connectivity");
		final NetworkInfo wifiInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		final NetworkInfo mobileInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Wi-Fi is checked first, then mobile, then the active network; a network counts only if
		// it is both available and connected.
		if (isNetworkAvailable(wifiInfo)) {
			return true;
		}
		if (isNetworkAvailable(mobileInfo)) {
			return true;
		}
		final NetworkInfo activeInfo = cm.getActiveNetworkInfo();
		return isNetworkAvailable(activeInfo);
	}

}
