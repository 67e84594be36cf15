/*
 * Base for skins that replace packaged images and colors with files from a named folder under the
 * skin directory. Subclasses choose the folder through setTheme and supply the lookups. The shared
 * helpers turn a resource id into its packaged file name through the reused typedValue, then read
 * the file of that name from the skin folder through drawableFactory. typedValue and
 * drawableFactory are left null here, so a subclass must create them before these helpers run.
 */
package com.torbedor.iReader.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;

import java.io.File;

public abstract class SkinBase implements SkinSource {
    /**
     * Shared by every skin and written by ThemeColors whenever it parses a theme_color element; it
     * is set to empty when that element has no version attribute.
     */
    public static String themeVersion = "";

    protected Context context;
    protected String packageName;
    protected TypedValue typedValue;
    protected StateDrawableFactory drawableFactory;
    protected String themeName;

    private static boolean isEmpty(CharSequence str) {
        return (str == null) || str.equals("");
    }

    public abstract boolean loadTheme(String path);

    public abstract Drawable getDrawable(int resId);

    public abstract void setTheme(String skin);

    public abstract Bitmap getBitmap(int resId);
    
    public abstract int getColor(int colorId);

    /** Whether name is the built-in skin, which has no skin folder. */
    public final boolean isDefaultTheme(String name) {
        return isEmpty(name) || "系统默认".equals(name);
    }

    /**
     * Decodes the skin copy of resId's image from folder name, scaled by decodeBitmap but without
     * the density reset. Any failure is caught and gives null, including a missing file or a
     * drawableFactory that is still null.
     */
    protected final Bitmap loadNinePatch(String name, int resId) {
        Bitmap ret = null;
        try {
            String file = getFileName(resId);
            String path = AppPaths.getSkinDir() + name + File.separator;
            ret = drawableFactory.decodeBitmap(path + file);
        } catch (Exception e) {
            String message = " iReader ninePath theme skin load error " + "themeName:"
                    + name + " drawableId:" + resId;
        }
        return ret;
    }

    /**
     * Same as loadNinePatch, but reads from the current themeName and goes through loadBitmap, so
     * the result is tagged with the default density.
     */
    protected final Bitmap loadCurrentNinePatch(int resId){
        Bitmap ret = null;
        try {
            String file = getFileName(resId);
            String path = AppPaths.getSkinDir() + this.themeName + File.separator;
            ret = drawableFactory.loadBitmap(path + file);
        } catch (Exception e) {
            String message = " iReader ninePath theme skin load error " + "themeName:"
                    + themeName + " drawableId:" + resId;
        }
        return ret;
    }

    public final boolean isNinePatch(int resId) {
        AppContext.getContext().getResources().getValue(resId, typedValue, true);
        boolean ret = false;
        // The resolved value string is the packaged file path, such as res/drawable-hdpi/bg.9.png.
        // Ids without a string value give false. typedValue is overwritten on every call.
        if (!isEmpty(typedValue.string)) {
            String fileName = (String) typedValue.string;
            ret = fileName.endsWith(".9.png");
        }
        return ret;
    }

    public final boolean isXmlDrawable(int resId) {
        AppContext.getContext().getResources().getValue(resId, typedValue, true);
        boolean ret = false;
        if (!isEmpty(typedValue.string)) {
            String fileName = (String) typedValue.string;
            ret = fileName.endsWith(".xml");
        }
        return ret;
    }

    /**
     * Keeps the text after the last slash, so res/drawable-hdpi/bg.9.png gives bg.9.png. A path
     * without a slash is returned whole because lastIndexOf yields -1, and a value with no string
     * gives an empty name.
     */
    public final String getFileName(int resId) {
        AppContext.getContext().getResources().getValue(resId, typedValue, true);
        String ret = "";
        if (!isEmpty(typedValue.string)) {
            String fileName = (String) typedValue.string;
            int start = fileName.lastIndexOf("/");
            int end = fileName.length();
            ret = fileName.substring(start + 1, end);
        }
        return ret;
    }

}
