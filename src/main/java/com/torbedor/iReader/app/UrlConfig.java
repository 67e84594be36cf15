/*
 * Holds the app's fixed request addresses and the rewrite every request goes through. buildUrl
 * first applies toServer, then has the auto-registered user append its parameters to the rewritten
 * URL. toServer reads the preference on every call, so a changed setting applies to the next
 * request.
 */
package com.torbedor.iReader.app;

import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.service.UserManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's server addresses. Every request URL goes through buildUrl, which adds the user's
 * parameters and, when the setting SERVER_BASE is set, sends the app's server hosts to that base
 * instead (for example "http://127.0.0.1:8080").
 */
public final class UrlConfig {
    /** PreferenceStore key of the server base that takes the place of the app's server hosts. */
    public static final String SERVER_BASE = "server_base";

    /** The store's five tabs. */
    public static final String[] onlineUrls = {
            "http://ah2.bookstore.example/store/recommend.html",
            "http://ah2.bookstore.example/store/category.html",
            "http://ah2.bookstore.example/store/rank.html",
            "http://ah2.bookstore.example/store/search.html",
            "http://ah2.bookstore.example/store/user.html" };

    /**
     * Matches from the start of the URL: an http or https scheme, then a host ending in .example
     * or the one fixed host and port. That host must be followed by /, ? or the end, so a host
     * that only begins with such a name is left alone.
     */
    private static final Pattern SERVER_HOST =
            Pattern.compile("https?://([^/?]+\\.example|203\\.0\\.113\\.10:13228)(?=[/?]|$)");

    private UrlConfig() {
    }

    /** The update check. */
    public static String getBaseUrl() {
        return "http://api.reader.example/book/u/p/api.php?Act=update";
    }

    public static String buildUrl(String url) {
        return UserManager.autoRegister().appendUserParams(toServer(url));
    }

    /** The url with an app server host replaced by the SERVER_BASE setting, if it is set. */
    public static String toServer(String url) {
        String base = PreferenceStore.getInstance().getString(SERVER_BASE, "");
        if (url == null || base.length() == 0) {
            return url;
        }
        Matcher m = SERVER_HOST.matcher(url);
        // Everything the match covered, scheme included, is replaced. For the rank tab's URL the
        // result is the base followed by /store/rank.html.
        return m.lookingAt() ? base + url.substring(m.end()) : url;
    }
}
