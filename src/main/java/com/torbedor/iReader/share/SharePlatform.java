/*
 * Base for a posting platform. It keeps login state, token expiry and user name in
 * PreferenceStore, under keys built from the subclass's prefix. It runs the subclass's
 * authorization and sends the pending text on a background thread. Login stores the activity, text
 * and callback, then calls doAuthorize; on success the callback fires and the stored text is sent.
 */
package com.torbedor.iReader.share;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.database.PreferenceStore;

public abstract class SharePlatform implements AuthListener {

	protected Activity activity;

	protected String content; // 待分享的文本

	private String userName;

	private boolean loggedIn;

	private long expireTime;

	private ShareCallback callback;

	/**
	 * loadPrefs calls the abstract getKeyPrefix before subclass fields are initialized, so the
	 * prefix must not depend on instance fields.
	 */
	public SharePlatform() {
		loadPrefs();
	}

	protected abstract String getKeyPrefix();

	private String userNameKey() {
		return getKeyPrefix() + ".userName";
	}

	private String loginKey() {
		return getKeyPrefix() + ".userLogin";
	}

	private String expiredDateKey() {
		return getKeyPrefix() + ".myExpiredDate";
	}

	public final void setExpireTime(final long expireTime) {
		this.expireTime = expireTime;
		final PreferenceStore pref = PreferenceStore.getInstance();
		pref.putLong(expiredDateKey(), this.expireTime);
	}

	public abstract void doAuthorize(Activity activity);

	public final void login(final Activity activity, final String text,
			final ShareCallback callback) {
		this.activity = activity;
		this.content = text;
		this.callback = callback;
		doAuthorize(activity);
	}

	@Override
	public void onSuccess(final Bundle values) {
		if (callback != null) {
			callback.onAuthorized();
		}
		setTextAsync(content);
	}

	@Override
	public void onError(final Exception error) {
	}

	public abstract void onAuthUrl(String url);

	/**
	 * Stores isSessionValid(), not the raw flag, so setExpireTime must be called first. Calling
	 * setLoggedIn(true) with an expiry already past, or under a minute away, clears the data and
	 * stores false.
	 */
	public final void setLoggedIn(final boolean loggedIn) {
		this.loggedIn = loggedIn;
		final PreferenceStore preferenceStore = PreferenceStore.getInstance();
		preferenceStore.putBoolean(loginKey(), this.isSessionValid());

	}

	/**
	 * 通过主线程 Handler post，再开线程执行分享
	 */
	public final void setTextAsync(final String text) {
		this.content = text;
		AppContext.getHandler().post(new ShareRunnable(this));
	}

	protected boolean loadPrefs() {
		final PreferenceStore preferenceStore = PreferenceStore.getInstance();
		expireTime = preferenceStore.getLong(this.expiredDateKey());
		loggedIn = preferenceStore.getBoolean(this.loginKey(), false);
		this.userName = preferenceStore.getString(this.userNameKey(), null);
		return true;
	}

	public boolean clearData() {
		this.userName = null;
		final PreferenceStore pref = PreferenceStore.getInstance();
		pref.putString(this.userNameKey(), this.userName);
		setExpireTime(0);
		setLoggedIn(false);
		return true;
	}

	public final boolean isSessionValid() {
		boolean loggedIn = this.loggedIn;
		// 距过期不足一分钟即视为失效
		final long currentTime = System.currentTimeMillis() + 60000;
		if (loggedIn && currentTime > expireTime) {
			clearData();
			loggedIn = this.loggedIn;
		}
		return loggedIn;
	}
}
