/*
 * Holds one skin's colors, read from its ireader_theme_color.xml into a map from color name to
 * ARGB value. loadColors fills the map and records the file's version in the shared themeVersion;
 * readVersion does only the version part and stops early. getColor2 answers a color resource id by
 * its entry name. It falls back to the packaged color for the built-in skin, a missing skin folder
 * or a name the file does not define.
 */
package com.torbedor.iReader.skin;

import android.graphics.Color;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ThemeColors {
	/**
	 * Raw map from color name to Integer color, emptied at the start of each loadColors.
	 */
	private LinkedHashMap colorMap = null;

	public ThemeColors() {
		colorMap = new LinkedHashMap();
	}


	/**
	 * path is the skin folder name relative to the skin directory. A missing file leaves the map
	 * empty and themeVersion untouched.
	 */
	public final void loadColors(String path) {
		colorMap.clear();
		FileInputStream fis = null;
		try {
			String file = path + "/ireader_theme_color.xml";
			File f = new File(AppPaths.getSkinDir() + file);
			if (!f.exists())
			{
				return;
			}

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser pullParser = factory.newPullParser();
			fis = new FileInputStream(f);
			pullParser.setInput(fis, "utf-8");

			String colorName = null;
			Integer colorValue = null;
			String tag = null;

			while (pullParser.getEventType() != XmlPullParser.END_DOCUMENT)
			{

				// getName is null on text and document events, but it is only dereferenced on
				// START_TAG.
				tag = pullParser.getName();
				int eventType = pullParser.getEventType();

				if (eventType == XmlPullParser.START_TAG) {
					if (tag.equals("color")) {
						colorName = pullParser.getAttributeValue(null, "name");
						// A value that parseColor cannot read throws. The outer catch then ends
						// the whole parse, and the colors read so far are kept.
						colorValue = Color.parseColor(pullParser
								.getAttributeValue(null, "value"));
						colorMap.put(colorName, colorValue);
					} 
					else if (tag.equals("theme_color"))
					{
						String version = pullParser.getAttributeValue(null, "version");
						// Reset first so a theme_color element without a version yields an empty
						// string rather than the previous skin's value.
						ThemeSkin.themeVersion = "";
						if (version != null)
						{
							ThemeSkin.themeVersion = version;
						}
					}
				} 
				pullParser.next();
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		finally
		{
			try 
			{
				if (fis != null) 
				{
					fis.close();
				}
			} 
			catch (Exception e) 
			{
			}
		}
	}

	/**
	 * Uses the same file and version rule as loadColors, but leaves the colors alone and breaks at
	 * the first theme_color element. If the file is missing, the previous themeVersion remains,
	 * and ThemeSkin.loadTheme then reads it.
	 */
	public static void readVersion(String path) {
		FileInputStream fis = null;
		try{
			String file = path + "/ireader_theme_color.xml";
			File f = new File(AppPaths.getSkinDir() + file);
			if (!f.exists())
			{
				return;
			}

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser pullParser = factory.newPullParser();
			fis = new FileInputStream(f);
			pullParser.setInput(fis, "utf-8");

			String tag = null;

			while (pullParser.getEventType() != XmlPullParser.END_DOCUMENT)
			{

				tag = pullParser.getName();
				int eventType = pullParser.getEventType();

				if (eventType == XmlPullParser.START_TAG)
				{
					if (tag.equals("theme_color"))
					{
						String version = pullParser.getAttributeValue(null, "version");
						ThemeSkin.themeVersion = "";
						if (version != null)
						{
							ThemeSkin.themeVersion = version;
						}
						break;
					}
				} 
				pullParser.next();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try 
			{
				if (fis != null) 
				{
					fis.close();
				}
			} 
			catch (Exception e) 
			{
			}
		}
	}

	public final int getColor2(String styleName,int resId) {
		int colorValue = 0;
		if("系统默认".equals(styleName))
		{
			colorValue = AppContext.getContext().getResources().getColor(resId);
		}
		else
		{
			String path = AppPaths.getSkinDir() + styleName;
			if(!FileUtil.isExistingDirectory(path))
			{
				colorValue = AppContext.getContext().getResources().getColor(resId);
			}
			else
			{
				// Resource names look like package:color/entry, so com.example:color/text_main
				// gives text_main, which must match a name attribute in the skin file.
				String colorName = AppContext.getContext().getResources().getResourceName(resId);
				int index = colorName.indexOf("/");
				if (colorName != null && index >= 0 && index + 1 < colorName.length()) { 
					colorName = colorName.substring(index + 1, colorName.length());
				}
				if (colorName == null || 
						colorName.equals("")) {
					return colorValue;
				}
				try
				{
					// A name the file does not define gives null. Unboxing null throws and lands
					// in the catch, so the packaged color is used instead.
					colorValue = (Integer) colorMap.get(colorName);
				}
				catch(Exception ex)
				{
					colorValue = AppContext.getContext().getResources().getColor(resId);
				}

			}
		}
		return colorValue;
	}
}
