package com.torbedor.iReader.share.sina;

import java.util.ArrayList;

/**
 * Stands in for the Sina weibo SDK's request parameters (names and values in order), which
 * share.HttpUtil turns into query strings. Weibo sign-in and posting are not rebuilt.
 */
public class WeiboParams {
    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<String> values = new ArrayList<String>();

    public int size() {
        return names.size();
    }

    public String getName(int index) {
        return names.get(index);
    }

    public String getValue(int index) {
        return values.get(index);
    }

    public String getValue(String name) {
        int index = names.indexOf(name);
        return index < 0 ? null : values.get(index);
    }
}
