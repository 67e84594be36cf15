/*
 * Each put commits its own edit, so writing many settings means many commits, and getInt accepts
 * ints stored as text. Each writeXmlItem call emits one escaped element in UTF-8, and no root
 * element is written. pxToScale and scaleToPx undo each other up to rounding.
 */
package com.torbedor.iReader.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Storing the reading settings: one preference written and committed at once, items in the
 * preferences XML format (for exported theme files), and sizes kept as a scale of the screen's
 * dots per inch so that they suit every screen.
 */
public final class ConfigUtil {
    private ConfigUtil() {
    }

    public static void putFloat(SharedPreferences prefs, String key, float value) {
        // commit writes synchronously and returns whether it succeeded; the result is not used
        // here.
        prefs.edit().putFloat(key, value).commit();
    }

    public static void putInt(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /** An int stored as an int or as its text (as a hand-written or imported file may hold it). */
    public static int getInt(SharedPreferences prefs, String key, int defValue) {
        try {
            return prefs.getInt(key, defValue);
        } catch (ClassCastException e) {
            try {
                return Integer.parseInt(prefs.getString(key, String.valueOf(defValue)).trim());
            } catch (RuntimeException e2) {
                return defValue;
            }
        }
    }

    /** Pixels to the stored scale (inches). */
    public static float pxToScale(Context context, int px) {
        // 320 px at 160 dpi is stored as 2.0. On a 480 dpi screen, scaleToPx turns that back into
        // 960 px, the same physical size.
        return (float) px / context.getResources().getDisplayMetrics().densityDpi;
    }

    /** The stored scale (inches) to pixels. */
    public static int scaleToPx(Context context, float scale) {
        return Math.round(scale * context.getResources().getDisplayMetrics().densityDpi);
    }

    public static void writeXmlItem(OutputStream out, String key, String value) throws IOException {
        if (value == null) {
            // A null value is written as a null element that carries only the name.
            write(out, "<null name=\"" + escape(key) + "\" />\n");
        } else {
            write(out, "<string name=\"" + escape(key) + "\">" + escape(value) + "</string>\n");
        }
    }

    public static void writeXmlItem(OutputStream out, String key, float value) throws IOException {
        // The float is written in Java's decimal form, for example 1.5.
        write(out, "<float name=\"" + escape(key) + "\" value=\"" + value + "\" />\n");
    }

    public static void writeXmlItem(OutputStream out, String key, int value) throws IOException {
        write(out, "<int name=\"" + escape(key) + "\" value=\"" + value + "\" />\n");
    }

    public static void writeXmlItem(OutputStream out, String key, boolean value) throws IOException {
        write(out, "<boolean name=\"" + escape(key) + "\" value=\"" + value + "\" />\n");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    private static String escape(String text) {
        // & is replaced first so the & of entities added later isn't escaped again: a<b becomes
        // a&lt;b, not a&amp;lt;b.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
