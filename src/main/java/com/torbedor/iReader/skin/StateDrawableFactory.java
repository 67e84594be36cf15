/*
 * Builds drawables for a skin from image files on disk. It keeps the SkinBase it serves so that it
 * can turn resource ids into packaged file names and check them for the nine-patch suffix. Bitmaps
 * are decoded through BitmapCache with density scaling and may be wrapped as nine-patch drawables.
 * buildStateList walks a packaged selector XML and rebuilds it from files of the same names in a
 * skin folder.
 */
package com.torbedor.iReader.skin;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

import com.torbedor.iReader.app.BitmapCache;

import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;

final class StateDrawableFactory {
    private Context context;
    private SkinBase skin;
    /**
     * Maps selector attribute names to the framework state ids they stand for. Only these names
     * become state entries; all other attributes are ignored.
     */
    private LinkedHashMap stateAttrs;

    protected StateDrawableFactory(Context ctx, SkinBase ski) {
        context = ctx;
        skin = ski;

        stateAttrs = new LinkedHashMap();
        stateAttrs.put("state_pressed", android.R.attr.state_pressed);
        stateAttrs.put("state_enabled", android.R.attr.state_enabled);
        stateAttrs.put("state_focused", android.R.attr.state_focused);
        stateAttrs.put("state_selected", android.R.attr.state_selected);
        stateAttrs.put("state_window_focused",
        		android.R.attr.state_window_focused);
        stateAttrs.put("state_checked", android.R.attr.state_checked);
    }

    /**
     * Consumes the parser from its current event to the end of the document. Each item element
     * adds one state whose image is the skin file named like its packaged drawable. Items whose
     * image cannot be loaded are skipped, and the result stays null until one loads. Any exception
     * discards everything built so far and returns null.
     */
    protected final StateListDrawable buildStateList(XmlResourceParser parser,
            String folder) {
        StateListDrawable result = null;
        String basePath = "";
        // Ensures a trailing slash so the file name can be appended directly.
        if (!folder.endsWith("/"))
        {
        	basePath = folder + "/";
        }
        else
        {
        	basePath = folder;
        }

        try {

            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equalsIgnoreCase("item")) {
                        int attrcount = parser.getAttributeCount();
                        int[] states = new int[attrcount - 1];

                        int attridx = 0;
                        for (; attrcount > attridx; attridx++) {
                            String attrName = parser.getAttributeName(attridx);
                            if (stateAttrs.containsKey(attrName)) {
                                // A true attribute stores the state id and a false one stores its
                                // negation, which StateListDrawable reads as requiring that state
                                // to be off. For example, state_pressed="false" stores
                                // -android.R.attr.state_pressed.
                                states[attridx] = (parser
                                        .getAttributeBooleanValue(attridx, true) ? 1 : -1)
                                        * (Integer) stateAttrs.get(attrName);
                            }

                            if (attrName.equalsIgnoreCase("drawable")) {
                                String idstr = parser.getAttributeValue(
                                        "http://schemas.android.com/apk/res/android",
                                        "drawable");
                                // Compiled selector XML gives the reference as @ followed by the
                                // decimal id, so @2130837504 becomes 2130837504 for parseInt.
                                if (idstr.startsWith("@")) {
                                    idstr = idstr.substring(1, idstr.length());
                                } else if (idstr != null && !idstr.equals("")) {
                                    String[] split_val = idstr.split("/");
                                    if (split_val.length >= 2) {
                                        idstr = split_val[1];
                                    }
                                }
                                int resId = Integer.parseInt(idstr);

                                String file = skin.getFileName(resId);
                                String path = basePath + file;
                                Bitmap bitmap = loadBitmap(path);
                                if (bitmap != null) {
                                    Drawable d = null;
                                    // The packaged file name decides the drawable type, so a skin
                                    // file is treated as nine-patch only when the packaged
                                    // drawable is one.
                                    if (skin.isNinePatch(resId)) {
                                        d = toNinePatchDrawable(bitmap);
                                    }
                                    else
                                    {
                                    	d = new BitmapDrawable(bitmap);
                                    }
                                    if (result == null) {
                                        result = new StateListDrawable();
                                    }
                                    result.addState(states, d);
                                }
                            }
                        }
                    }
                }
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Skin images are taken to be drawn at 240 dpi and are scaled to the screen. At density 2.0
     * the target is 320, so an image 240 pixels wide decodes about 320 pixels wide. Decoding is
     * delegated to BitmapCache with these options.
     */
    protected final Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = 240;
        options.inTargetDensity = (int) (context.getResources()
                .getDisplayMetrics().density * 160);
        options.inScaled = true;

        return BitmapCache.getInstance().getBitmap(path,options);
    }

    protected final Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = this.decodeBitmap(path);
            // The pixels are already screen-sized, and marking them 160 dpi lets a BitmapDrawable
            // built without resources draw them at that size. A null decode throws here, and the
            // method then returns null.
            bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        } catch (Exception e) {
            String message = "====getBitmapByPath160 Error====" + path;
        }
        return bitmap;
    }

    /**
     * Returns null unless the bitmap carries a valid nine-patch chunk; errors while parsing the
     * chunk are swallowed and also give null. The drawable's padding comes from the parsed chunk.
     */
    protected static Drawable toNinePatchDrawable(Bitmap bitmap) {
        Drawable result = null;
        try {

            if (bitmap != null) {
                byte[] chunk = bitmap.getNinePatchChunk();
                if (NinePatch.isNinePatchChunk(chunk)) {
                    NinePatchChunk chunkObject = NinePatchChunk.parse(chunk);
                    result = new NinePatchDrawable(bitmap, chunk,
                            chunkObject.padding, "XML 9-patch");
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

}
