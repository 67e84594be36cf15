/*
 * Supplies the side bar's images and item list. Images and slide_config.xml are read from the side
 * bar directory when present there, and otherwise from the bundled /res/raw copies. requestSideBar
 * downloads an archive to one fixed cache file, except when SIDE_REQ_DATE is today, and puts the
 * current SlideStore version in the URL. onSideBarDownloaded unpacks the archive into the side bar
 * directory only after entriesStayInside accepts every entry, and then deletes it. refreshSideBar
 * parses the config again into sideBarItems with SlideConfigHandler and reloads SlideStore from
 * sideBarPath.
 */
package com.torbedor.iReader.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.database.Analytics;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.util.DisplayUtil;
import com.torbedor.iReader.util.FileUtil;
import com.torbedor.iReader.util.FileUtil2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParserFactory;

public final class SideBarManager
{
    private static SideBarManager instance;
    /**
     * Worked out once when the class loads: the side bar directory followed by "i.iz".
     */
    static final String sideBarCacheFile;
    private Downloader loader;
    String sideBarName;
    String sideBarPath;
    /**
     * Keeps items in the order they were inserted and is cleared at the start of each parse.
     * getSideBarItems returns this same map, so callers see later parses.
     */
    LinkedHashMap sideBarItems;

    static
    {
        sideBarCacheFile = new StringBuilder(String
                .valueOf(AppPaths.getSideBarDir())).append("i.iz").toString();
    }

    private SideBarManager()
    {
        this.sideBarItems = new LinkedHashMap();
    }

    /**
     * Bitmaps are treated as 240 dpi and scaled to 160 times the screen density: at density 2.0
     * the target is 320, so images grow by 320/240, about 1.33. A file missing from the side bar
     * directory falls back to the /res/raw path.
     */
    public static BitmapDrawable loadDrawable( String name )
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = 240;
        options.inTargetDensity = (int) (160.0f * AppContext.getResources()
                .getDisplayMetrics().density);
        options.inScaled = true;
        String text = new StringBuilder(String.valueOf(AppPaths.getSideBarDir()))
                .append(name).toString();
        if (!FileUtil.isExistingFile(text)) {
            text = "/res/raw/" + name;
        }
        return new BitmapDrawable(BitmapCache.getInstance().getBitmap(text, options));
    }

    public static SideBarManager getInstance()
    {
        synchronized ( SideBarManager.class )
        {
            if ( SideBarManager.instance == null )
            {
                SideBarManager.instance = new SideBarManager();
            }

            return SideBarManager.instance;
        }
    }

    // Unpacks the downloaded side bar archive and removes it
    static void onSideBarDownloaded( Object result )
    {
        // A null result does nothing and leaves the cache file in place. Otherwise the archive is
        // deleted whether or not it was unpacked.
        if ( result != null )
        {
            String sideBarDir = AppPaths.getSideBarDir();
            if ( entriesStayInside( SideBarManager.sideBarCacheFile, sideBarDir ) )
            {
                new FileUtil2().unzip( SideBarManager.sideBarCacheFile, sideBarDir );
            }
            FileUtil.deleteFileIfExists( SideBarManager.sideBarCacheFile );
        }
    }

    /**
     * Each entry name is resolved against the canonical base directory and must equal the base or
     * start with the base plus a separator. With base /x/side, "img/a.png" resolves to
     * /x/side/img/a.png and passes, while "../a.png" resolves to /x/a.png and fails. The added
     * separator stops /x/sidebar from passing as if it were inside /x/side. Any IOException, for
     * example from an unreadable archive, returns false.
     */
    private static boolean entriesStayInside( String zipPath, String baseDir )
    {
        ZipFile zip = null;
        try
        {
            zip = new ZipFile( zipPath );
            File base = new File( baseDir ).getCanonicalFile();
            String basePath = base.getPath();
            Enumeration entries = zip.entries();
            while ( entries.hasMoreElements() )
            {
                ZipEntry entry = ( ZipEntry ) entries.nextElement();
                String target = new File( base, entry.getName() ).getCanonicalPath();
                if ( !target.equals( basePath )
                        && !target.startsWith( basePath.endsWith( File.separator ) ? basePath : basePath + File.separator ) )
                {
                    return false;
                }
            }
            return true;
        }
        catch ( IOException e )
        {
            return false;
        }
        finally
        {
            if ( zip != null )
            {
                try
                {
                    zip.close();
                }
                catch ( IOException e ) {}
            }
        }
    }

    public static Bitmap loadBitmap( String name )
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = 240;
        options.inTargetDensity = (int) (160.0f * AppContext.getResources()
                .getDisplayMetrics().density);
        options.inScaled = true;
        String text = new StringBuilder(String.valueOf(AppPaths.getSideBarDir()))
                .append(name).toString();
        if (!FileUtil.isExistingFile(text)) {
            text = "/res/raw/" + name;
        }
        return BitmapCache.getInstance().getBitmap(text, options);
    }


    /**
     * A downloaded config is preferred over the bundled one. On a parse error the downloaded file
     * is deleted and the method calls itself once more, which then finds no file and parses the
     * bundled copy. If the bundled copy also fails, delete returns false because no file exists,
     * so the recursion stops.
     */
    private void parseSlideConfig()
    {
        // Cleared at each attempt, so items from a failed parse are dropped before the retry.
        this.sideBarItems.clear();
        File configFile =  new File( new StringBuilder( String.valueOf( AppPaths.getSideBarDir() ) )
                .append( "slide_config.xml" ).toString() );

        try
        {
            InputStream stream = null;
            if ( !configFile.exists() )
            {
                stream = this.getClass().getResourceAsStream( "/res/raw/slide_config.xml" );
            }
            else
            {
                stream = new FileInputStream( configFile );
            }

            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware( true );
            factory.newSAXParser().parse( stream, new SlideConfigHandler( this ) );
        }
        catch ( Exception e )
        {
            e.printStackTrace();

            // a broken downloaded config is removed and the built-in one is parsed instead
            try
            {
                boolean deleted = configFile.delete();
                if ( !deleted )
                {
                    return;
                }

                this.parseSlideConfig();
            }
            catch ( Exception e2 )
            {
                e2.printStackTrace();
            }
        }
    }

    public final String getSideBarName()
    {
        return this.sideBarName;
    }

    public final LinkedHashMap getSideBarItems()
    {
        return this.sideBarItems;
    }

    public final synchronized void refreshSideBar()
    {
        // The config is parsed first, so SlideStore is loaded from sideBarPath as it stands after
        // the parse.
        this.parseSlideConfig();
        SlideStore.init();
        SlideStore.load( this.sideBarPath );
    }

    public final synchronized void requestSideBar()
    {
        try
        {
            int date = Analytics.getInstance()
                    .getInt( "SIDE_REQ_DATE", 0 );
            SlideStore.init();
            // The version is read before the date check, so SlideStore.init runs on every call.
            String keyString = SlideStore.getVersion();

            if ( !DisplayUtil.isToday( date ) )
            {
                // Any download still running from an earlier request is cancelled, so only one
                // writes to the cache file.
                if ( this.loader != null )
                {
                    this.loader.cancel();
                    this.loader = null;
                }

                this.loader = new Downloader( );
                SideBarDownloadCallback callback = new SideBarDownloadCallback( this );
                this.loader.setListener( callback );
                StringBuilder url = new StringBuilder( "http://api.reader.example/r/sidebar/dl_sidebar?type=10&sv=" );
                // An empty version is sent as 0, for example "sv=0"; any other version is appended
                // as it is. Exceptions anywhere in the request are swallowed.
                url.append(keyString.equals("") ? Integer.valueOf(0) : (Object) keyString);
                this.loader.download( UrlConfig.buildUrl( url.toString() ), SideBarManager.sideBarCacheFile );
            }

        }
        catch ( Exception e ){}
    }
}
