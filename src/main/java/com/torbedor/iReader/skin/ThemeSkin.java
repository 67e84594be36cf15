/*
 * A skin backed by a folder under the skin directory, which unzipTheme can unpack from a zip.
 * loadTheme only checks the folder's color file for version 3. setTheme selects the folder and
 * loads its colors, and it must come before lookups because it sets themeName and creates
 * typedValue. getDrawable resolves each id by its packaged file type: selector XML is rebuilt
 * through StateDrawableFactory, while nine-patch and plain images are read from files of the same
 * names.
 */
package com.torbedor.iReader.skin;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ThemeSkin extends SkinBase
{
	private ThemeColors colors = null;

	/**
	 * name is kept as packageName for matches. typedValue is created later by loadTheme or
	 * setTheme, and drawableFactory by getDrawable.
	 */
	public ThemeSkin(String name, Context ctx) {
		packageName = name;
		context = ctx;
		colors = new ThemeColors();

		String path = AppPaths.getSkinDir();
		if(path == null || path.equals("")){
			return ;
		}
		File file = new File(path);
		file.exists();
	}

	@Override
	public final boolean loadTheme(String name) {
		if (colors == null) {
			colors = new ThemeColors();
		}
		if (colors == null) {
			colors = new ThemeColors();
		} 
		if (typedValue == null) {
			typedValue = new TypedValue();
		}
		// readVersion writes the static themeVersion, so the version read here is also what every
		// other skin sees.
		ThemeColors.readVersion(name);
		// Only version 3 is accepted; a missing file leaves whatever version was read before.
		return "3".equals(ThemeSkin.themeVersion);
	}


	@Override
	public final void setTheme(String name)
	{
		themeName = name;

		if (colors == null) {
			colors = new ThemeColors();
		}
		if (typedValue == null) {
			typedValue = new TypedValue();
		}
		colors.loadColors(themeName);
	}

	@Override
	public final Bitmap getBitmap(int resId) {
		Bitmap ret = null;
		if(FileUtil.isExistingDirectory(AppPaths.getSkinDir()+themeName))
		{
			try
			{
				File file = new File(AppPaths.getSkinDir()+themeName);
				if(file.exists())
				{
					// Decodes through decodeBitmap without the density reset that getDrawable's
					// images get. It yields null until getDrawable has created drawableFactory.
					ret = loadNinePatch(themeName, resId);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return ret;
	}

	@Override
	public final int getColor(int colorId) {
		return colors.getColor2(themeName, colorId);
	}

	@Override
	public final Drawable getDrawable(int drawableId) {
		Drawable drawable = null;
		if (drawableFactory == null) {
			drawableFactory = new StateDrawableFactory(context, this);
		}
		if(FileUtil.isExistingDirectory(AppPaths.getSkinDir()+themeName))
		{
			try {
				// XML is checked first because a selector's packaged file ends in .xml and would
				// otherwise fall into the plain-bitmap branch.
				if (isXmlDrawable(drawableId)) {
					drawable = loadStateDrawable(themeName, drawableId);
				} else if (isNinePatch(drawableId)) {
					Bitmap b = getThemeBitmap(drawableId);
					if (b != null) {
						drawable = StateDrawableFactory.toNinePatchDrawable(b);
					}
				} else {
					Bitmap b = getThemeBitmap(drawableId);
					if (b != null) {
						drawable = new BitmapDrawable(b);
					}
				}
			} catch (Exception e) {
			}
		}
		return drawable;
	}


	private Bitmap getThemeBitmap(int drawableId) {
		Bitmap bitmap = null;
		if(FileUtil.isExistingDirectory(AppPaths.getSkinDir()+themeName))
		{
			try {
				File file = new File(AppPaths.getSkinDir() + themeName);
				if (file.exists())
				{
					bitmap = this.loadCurrentNinePatch(drawableId);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Writes every file entry straight into filePath + folderName and keeps only the part of its
	 * name after the last slash. Subfolders are therefore flattened, and files with the same name
	 * in different folders overwrite each other. mkdir makes only the last level, so filePath must
	 * already exist. Returns false on any failure and leaves the files written so far.
	 */
	public static boolean unzipTheme(File themeFile, String filePath, String folderName) {
		try {
			ZipFile zipFile = new ZipFile(themeFile);
			Enumeration<?> emu = zipFile.entries();
			byte buffer[] = new byte[256];
			BufferedInputStream bis = null;
			String strFileDir = filePath + folderName + File.separator;
			new File(strFileDir).mkdir();
			ZipEntry entry = null;
			while (emu.hasMoreElements())
			{
				entry = (ZipEntry) emu.nextElement();

				// Directory entries only ensure the target folder exists; their structure is not
				// recreated.
				if (entry.isDirectory())
				{
					strFileDir = filePath + folderName + File.separator;
					File fDir = new File(strFileDir);
					if (!fDir.exists()) {
						fDir.mkdir();
					}
					continue;
				}

				// entry names are re-decoded from ISO-8859-1 bytes as GB2312
				String strFilePath = strFileDir + new String(entry.getName()
						.substring(entry.getName().lastIndexOf('/') + 1)
						.getBytes("8859_1"), "GB2312");

				File newfile = new File(strFilePath);
				if (true == newfile.exists()) {
					newfile.delete();
				}
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(newfile));

				bis = new BufferedInputStream(zipFile.getInputStream(entry));
				while (true) {
					int length = bis.read(buffer, 0, buffer.length);
					if (length == -1) {
						break;
					}
					bos.write(buffer, 0, length);
				}
				bis.close();
				bos.close();
			}
			zipFile.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * Parses the app's own compiled XML for drawableId and passes it to the factory with the skin
	 * folder. Each item keeps its states but takes its image from the skin file of the same name.
	 */
	private Drawable loadStateDrawable(String name, int drawableId) {
		Drawable result = null;

		try {
			XmlResourceParser parser = context.getResources().getXml(drawableId);
			result = drawableFactory.buildStateList(parser, AppPaths.getSkinDir() + name);
		} catch (Exception e) {
			e.printStackTrace();
			String message = " iReader theme skin load error " + "themeName:" + name
					+ " itemXmlID:" + drawableId;
		}

		return result;
	}

	@Override
	public final boolean matches(String name) {
		// A skin built with a null name answers to every name.
		return (packageName == null) || (packageName.equals(name));
	}


}
