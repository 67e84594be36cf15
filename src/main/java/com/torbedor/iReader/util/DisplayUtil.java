/*
 * Converts density-independent sizes to pixels, stores calendar days as yyyymmdd integers and
 * compares them with today, reads little-endian numbers from a RandomAccessFile, and writes
 * streams, bitmaps and scaled pictures to files. All methods are static and independent of each
 * other. Every method that writes a file creates the parent folders first. today(), isToday() and
 * isExpired() all go through day(Calendar), so they share one encoding in which plain integer
 * order is calendar order.
 */
package com.torbedor.iReader.util;

import android.app.Activity;
import android.content.Context;

import com.torbedor.iReader.app.Device;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen sizes, the days the app keeps in its settings (as yyyymmdd numbers), little-endian file
 * reads and screen transitions.
 */
public final class DisplayUtil {
    /** Shared by callers that format one date after another on the main thread. */
    public static final Date date = new Date();
    /**
     * SimpleDateFormat keeps calendar state inside while it formats, so this one instance must not
     * be used by two threads at the same time; it uses the default locale and time zone.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private DisplayUtil() {
    }

    public static int dipToPixel(Context context, int dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel for non-negative results: 10 dip
        // at density 1.5 is 15.5 and gives 15; at density 2.75 it is 27.5 + 0.5 = 28.0 and gives
        // 28. A negative dip is truncated toward zero after the shift, so -3 at density 1 gives
        // -2.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, int sp) {
        // The rounding is the same as in dipToPixel, but scaledDensity also includes the user's
        // font-size setting, so text sizes follow it.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** A size as a share of the screen's dots per inch. */
    public static int scaleToScreen(Context context, float share) {
        // The cast truncates: a share of 0.25 at 480 dpi gives 120, and 0.3 at 160 dpi gives 48.
        return (int) (share * context.getResources().getDisplayMetrics().densityDpi);
    }

    public static int getScreenWidth() {
        return Device.getScreenWidth();
    }

    /** The smallest power of two that holds size, as bitmaps for textures need. */
    public static int toTextureSize(int size) {
        // The loop starts at 1, so sizes 0, 1 and negative sizes all give 1. Size 5 doubles 1 → 2
        // → 4 → 8 and returns 8; size 8 stops at 8 and returns it unchanged.
        int texture = 1;
        while (texture < size) {
            texture <<= 1;
        }
        return texture;
    }

    private static int day(Calendar calendar) {
        // Calendar months are zero-based, hence the +1. Year Y, month index 2 and day 5 give
        // Y*10000 + 300 + 5. Month and day each fill exactly two digits, so comparing the integers
        // compares the dates.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** Today as yyyymmdd. */
    public static int today() {
        // Calendar.getInstance() uses the default time zone, so the value changes at local
        // midnight.
        return day(Calendar.getInstance());
    }

    public static boolean isToday(int day) {
        return day == today();
    }

    /** Whether day lies before today. */
    public static boolean isExpired(int day) {
        // Today itself is not expired; only days numerically below today() are.
        return day < today();
    }

    public static boolean isBetween(int start, int end, int day) {
        // Both ends are inclusive. When start is greater than end, the result is always false.
        return start <= day && day <= end;
    }

    /** The name of a day's log file, yyyymmdd. */
    public static String formatDay(Date day) {
        // A new formatter is made on each call, so no state is shared. It gives the same eight
        // digits as day(), but as a string.
        return new SimpleDateFormat("yyyyMMdd").format(day);
    }

    public static String formatDate(long time, String pattern) {
        // The pattern is compiled on every call. A malformed pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public static int readInt(RandomAccessFile file) throws IOException {
        // RandomAccessFile.readInt reads big-endian, and reversing the bytes gives the
        // little-endian value: the bytes 01 00 00 00 are read as 0x01000000 and turned into 1. The
        // call advances four bytes and throws EOFException when fewer than four remain.
        return Integer.reverseBytes(file.readInt());
    }

    public static short readShort(RandomAccessFile file) throws IOException {
        // Same as readInt, for two bytes: the bytes 02 00 give 2.
        return Short.reverseBytes(file.readShort());
    }

    public static void overrideTransition(Activity activity, int enterAnim, int exitAnim) {
        // Android applies this only to the transition started by the startActivity or finish call
        // that comes right before it.
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /** XORs the data with the key, in place; the same call turns it back. */
    public static byte[] encrypt(byte[] data, String key) {
        // getBytes uses the platform's default charset, so the same key string can give different
        // bytes on different platforms.
        byte[] k = key.getBytes();
        for (int i = 0; i < data.length; i++) {
            // The key repeats: byte i uses key byte i mod key length, so with a two-byte key the
            // pattern is k0, k1, k0, k1 and so on. Since x ^ k ^ k == x, a second call restores
            // the data. The input array is changed and is returned itself.
            data[i] ^= k[i % k.length];
        }
        return data;
    }

    /** Copies a book's picture (an extracted cover) to the given file, the shelf's thumbnail. */
    public static void saveToFile(Context context, com.torbedor.iReader.read.Core.file.BookFile file, String target)
            throws IOException {
        java.io.File out = new java.io.File(target);
        out.getParentFile().mkdirs();
        // The source is opened before the target, so a missing source throws before any target
        // file is created; only the folders exist by then.
        java.io.FileInputStream in = new java.io.FileInputStream(file.getFilePath());
        try {
            java.io.FileOutputStream os = new java.io.FileOutputStream(out);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end, and with a non-empty buffer it never returns 0, so >
                // 0 ends the loop exactly at the end of the file.
                while ((n = in.read(buffer)) > 0)
                    os.write(buffer, 0, n);
            } finally {
                os.close();
            }
        } finally {
            in.close();
        }
    }

    /** The index of the value in the string-array, or -1. */
    public static int indexOfArrayValue(Context context, int arrayId, String value) {
        // This is a linear search with equals, so the first of duplicate entries wins. A null
        // value never matches.
        String[] values = context.getResources().getStringArray(arrayId);
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public static String getArrayItem(Context context, int arrayId, int index) {
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(arrayId)[index];
    }

    /** Saves the bitmap as a JPEG file, making its folder first. */
    public static boolean saveBitmap(android.graphics.Bitmap bitmap, String path) throws IOException {
        java.io.File out = new java.io.File(path);
        out.getParentFile().mkdirs();
        java.io.FileOutputStream os = new java.io.FileOutputStream(out);
        try {
            // JPEG keeps no alpha channel; 90 is the quality. The stream is closed in finally even
            // when compress fails or returns false.
            return bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, os);
        } finally {
            os.close();
        }
    }

    /** Whether a listing of the external storage is still good: the storage is mounted. */
    public static boolean shouldRefresh() {
        return Device.isExternalStorageMounted();
    }

    /**
     * Scales the picture at src to height x width and saves it as a PNG at dest, for a theme's
     * background; gives dest.
     */
    public static String createThemeImage(String src, String dest, int height, int width) throws IOException {
        // decodeFile returns null for a missing, unreadable or non-image file; that case becomes
        // an IOException before anything is written.
        android.graphics.Bitmap source = android.graphics.BitmapFactory.decodeFile(src);
        if (source == null)
            throw new IOException("cannot decode " + src);
        // createScaledBitmap takes the width first, while this method takes the height first; true
        // asks for filtering while scaling.
        android.graphics.Bitmap scaled = android.graphics.Bitmap.createScaledBitmap(source, width, height, true);
        java.io.File out = new java.io.File(dest);
        out.getParentFile().mkdirs();
        java.io.FileOutputStream os = new java.io.FileOutputStream(out);
        try {
            scaled.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            os.close();
        }
        return dest;
    }

    /** The drawable drawn on a bitmap of its intrinsic size (at least 1 x 1). */
    public static android.graphics.Bitmap toBitmap(android.graphics.drawable.Drawable drawable) {
        // Drawables without an intrinsic size report -1, which is not a valid bitmap size, so each
        // side is clamped to 1.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        // A drawable draws into its bounds, so without setBounds it would draw nothing or at a
        // wrong size.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The width of one book column on the shelf, in pixels at the screen's density. */
    public static int getDensityFactor(Context context) {
        // 100 dip in pixels: 150 at density 1.5, 300 at density 3. The rounding is the same as in
        // dipToPixel.
        return dipToPixel(context, 100);
    }
}
