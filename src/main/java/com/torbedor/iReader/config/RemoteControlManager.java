/*
 * Fetches the server's system configuration at most once a day and applies it: data-collection
 * settings, a message request, the splash image and a reading-history upload, each kept in
 * PreferenceStore. init starts the flow. It clears an expired splash, and when a network is
 * present and "NetPublicSwitch" is not today, it requests the sysini configuration through a
 * Downloader with a SysIniCallback; it also requests recommendations and starts NotifyStore.
 * onSysIniLoaded applies the response text to the manager. Day stamps stored in preferences decide
 * whether each step runs again. postBytes and sendFeedback post their own bodies with their own
 * callbacks.
 */
package com.torbedor.iReader.config;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torbedor.iReader.Recommend.RecommendManager;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.bookshelf.manager.RequestManager;
import com.torbedor.iReader.bookshelf.msg.MsgManager;
import com.torbedor.iReader.bookshelf.msg.MsgResponseHandler;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.datacollect.DailyActionReporter;
import com.torbedor.iReader.datacollect.ReadingHistoryUploader;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.service.NotifyStore;
import com.torbedor.iReader.util.DisplayUtil;
import com.torbedor.iReader.util.FileUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteControlManager extends RequestManager
{
    private static RemoteControlManager instance;
    /**
     * Set from "maxBookCount" only when the shelfCollect flag is Y, and passed to
     * ReadingHistoryUploader. Otherwise it keeps its last value, which starts at 0.
     */
    int maxBookCount;

    private RemoteControlManager()
    {
    }

    /**
     * Created on the first call and kept for the rest of the process.
     */
    public static RemoteControlManager getInstance()
    {
        if ( RemoteControlManager.instance == null )
        {
            RemoteControlManager.instance = new RemoteControlManager();
        }

        return RemoteControlManager.instance;
    }

    // Applies the switches of the system configuration response
    static void onSysIniLoaded( RemoteControlManager manager, String response )
    {
        // Everything below sits inside this try. The final line always stamps "NetPublicSwitch"
        // with today, so even an empty or broken response stops init from asking again until the
        // next day.
        try
        {
            if ( response != null && !response.equals( "" ) )
            {
                try
                {
                    JSONObject root = new JSONObject( response );
                    // The flag counts as true for "Y" in any case. All four values are read before
                    // anything is stored, so a single missing key throws JSONException and none of
                    // the DataCollect settings change.
                    if ( root.has( "dataCollect" ) )
                    {
                        JSONObject dataCollect = ( JSONObject ) root.get( "dataCollect" );
                        if ( dataCollect != null )
                        {
                            boolean needReport = "Y".equalsIgnoreCase( dataCollect.getString( "flag" ) );
                            long maxSize = dataCollect.getLong( "maxSize" );
                            int allowed = dataCollect.getInt( "allowed" );
                            String uploadUrl = dataCollect.getString( "UploadUrl" );
                            PreferenceStore store = PreferenceStore.getInstance();
                            store.putBoolean( "DataCollect.needReport", needReport );
                            store.putLong( "DataCollect.maxSize", maxSize );
                            store.putInt( "DataCollect.recentReportDays", allowed );
                            store.putString( "DataCollect.UploadUrl", uploadUrl );
                        }
                    }
                }
                catch ( JSONException e ) {}

                // Runs after the dataCollect block whether or not that block parsed.
                DailyActionReporter.checkAndReport();
                String msgUrl = null;
                try
                {
                    // The response is parsed again here. A missing "msg" throws, which leaves
                    // msgUrl null and keeps ADBar.needReport at whatever value is already stored.
                    JSONObject msg = ( JSONObject ) new JSONObject( response ).get( "msg" );
                    if ( msg != null )
                    {
                        boolean needReport = "Y".equalsIgnoreCase( msg.getString( "flag" ) );
                        msgUrl = msg.getString( "MsgUrl" );
                        PreferenceStore.getInstance().putBoolean( "ADBar.needReport", needReport );
                    }
                }
                catch ( JSONException e )
                {
                    e.printStackTrace();
                }

                // Messages are requested only when KeyMsgControlDate is not today, the stored
                // ADBar.needReport is true and MsgUrl is non-empty. KeyMsgControlDate is written
                // by markMsgChecked, not here.
                if ( !DisplayUtil.isToday( PreferenceStore.getInstance().getInt( "KeyMsgControlDate", 0 ) )
                        && PreferenceStore.getInstance().getBoolean( "ADBar.needReport", false )
                        && msgUrl != null && !msgUrl.equals( "" ) )
                {
                    MsgManager.getInstance().prepare();
                    // prepare runs first, then MsgManager's requestListener receives the download
                    // result.
                    MsgResponseHandler msgListener = MsgManager.getInstance().requestListener;
                    Downloader downloader = new Downloader();
                    downloader.setListener( msgListener );
                    downloader.request( UrlConfig.buildUrl( msgUrl ) );
                }

                // The splash settings are applied whether or not the message request started.
                manager.parseSplashConfig( response );
                // A network type of -1 skips the upload. When parseShelfCollect returns null, no
                // day stamp is written, so a later response can still start the upload that same
                // day.
                if ( Device.getCurrentNetworkType() != -1
                        && !DisplayUtil.isToday( PreferenceStore.getInstance().getInt( "KeyBookShelfControlDate", 0 ) ) )
                {
                    String uploadUrl = manager.parseShelfCollect( response );
                    if ( uploadUrl != null )
                    {
                        try
                        {
                            ReadingHistoryUploader uploader = new ReadingHistoryUploader( uploadUrl, manager.maxBookCount );
                            uploader.setListener( new ShelfUploadCallback( manager ) );
                            uploader.uploadRecentBooks();
                        }
                        catch ( Exception e )
                        {
                            e.printStackTrace();
                        }
                        getInstance();
                        // The day stamp is written even when creating or starting the uploader
                        // throws, so a failed upload is not retried the same day.
                        PreferenceStore.getInstance().putInt( "KeyBookShelfControlDate", DisplayUtil.today() );
                    }
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        PreferenceStore.getInstance().putInt( "NetPublicSwitch", DisplayUtil.today() );
    }

    /**
     * Any missing field makes get throw before anything is stored, which leaves the splash
     * settings unchanged. resetSplash runs before the new times are stored, so it checks today
     * against the old range. A new version forces the cached image to be deleted; with the same
     * version, the image is deleted only when today lies outside the old range. The download
     * starts only when the flag is Y.
     */
    private synchronized void parseSplashConfig( String json_object_text )
    {
        try
        {
            JSONObject splash = new JSONObject( json_object_text );
            splash = ( JSONObject ) splash.get( "Splash" );
            boolean enabled = "Y".equalsIgnoreCase( splash.getString( "flag" ) );
            String splashUrl = splash.getString( "SplashUrl" );
            int beginTime = splash.getInt( "beginTime" );
            int endTime = splash.getInt( "endTime" );
            String splash_version = splash.getString( "version" );
            if ( !PreferenceStore.getInstance().getString( "Splash.Version", "" ).equals ( splash_version ) )
            {
                RemoteControlManager.resetSplash( true );
            }
            else
            {
                RemoteControlManager.resetSplash( false );
            }

            PreferenceStore.getInstance().putString( "Splash.Url", splashUrl );
            PreferenceStore.getInstance().putString( "Splash.Version", splash_version );
            PreferenceStore.getInstance().putInt( "Splash.StartTime", beginTime );
            PreferenceStore.getInstance().putInt( "Splash.EndTime", endTime );

            if ( enabled ) this.downloadSplash();
        }
        catch ( Exception e ){}
    }

    /**
     * When today is not within the stored start and end, or isUpdate is true, this deletes
     * splash.jpg and clears the URL and both times. Exceptions are swallowed.
     */
    private static void resetSplash( boolean isUpdate )
    {
        try
        {
            int startTime = PreferenceStore.getInstance().getInt( "Splash.StartTime", 0 );
            int endTime = PreferenceStore.getInstance().getInt( "Splash.EndTime", 0 );
            int today = DisplayUtil.today();

            if ( !DisplayUtil.isBetween( startTime, endTime, today ) || isUpdate )
            {
                String cover_path = AppPaths.getSplashDir();
                cover_path = cover_path + "splash.jpg";

                FileUtil.deleteFileIfExists( cover_path );

                PreferenceStore.getInstance().getString( "Splash.Version", "" );
                PreferenceStore.getInstance().putString( "Splash.Url", "" );
                PreferenceStore.getInstance().putInt( "Splash.StartTime", 0 );
                PreferenceStore.getInstance().putInt( "Splash.EndTime", 0 );
            }
        }
        catch ( Exception e ){}
    }

    /**
     * Returns UploadUrl when the shelfCollect flag is Y, and null when the flag is anything else
     * or the JSON is malformed. If UploadUrl parses but maxBookCount is missing, the URL is still
     * returned and maxBookCount keeps its previous value.
     */
    final String parseShelfCollect( String text )
    {
        String result = null;

        try
        {
            JSONObject object = new JSONObject( text );
            object = ( JSONObject ) object.get( "shelfCollect" );

            if ( object != null )
            {
                boolean flag = "Y".equalsIgnoreCase( object.getString( "flag" ) );

                if ( flag )
                {
                    result = object.getString( "UploadUrl" );
                    this.maxBookCount = object.getInt( "maxBookCount" );
                }
            }
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Stamping today blocks the message request in onSysIniLoaded for the rest of the day.
     */
    public static void markMsgChecked()
    {
        PreferenceStore.getInstance().putInt( "KeyMsgControlDate", DisplayUtil.today() );
    }

    /**
     * Downloads only when splash.jpg is absent and KeySplashControlDate is not today. The file is
     * written to a .tmp path, and any stale tmp file is deleted first. SplashDownloadCallback
     * receives both the temporary path and the final path. An empty Splash.Url skips the download.
     */
    private synchronized void downloadSplash()
    {
        try
        {
            String splash_file = AppPaths.getSplashDir();
            splash_file = splash_file + "splash.jpg";

            if ( !FileUtil.isExistingFile( splash_file ) )
            {
                boolean date_check = DisplayUtil
                        .isToday( PreferenceStore.getInstance().getInt( "KeySplashControlDate", 0 ) );
                if ( !date_check )
                {
                    String tmp_file = AppPaths.getSplashDir();
                    tmp_file = tmp_file + "splash.jpg.tmp";
                    FileUtil.deleteFileIfExists( tmp_file );

                    // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
                    ConnectivityManager connectivity = ( ConnectivityManager ) AppContext
                        .getContext()
                        .getSystemService( "connectivity" );
                    NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();

                    // 3: wifi, 5: 3gnet
                    int netType = -1;
                    if ( networkInfo != null )
                    {
                        // On a network other than WiFi, the APN name from getExtraInfo is
                        // lowercased and compared with "3gnet". Any other mobile APN leaves
                        // netType at -1, and no download starts.
                        int type = networkInfo.getType();
                        if ( type == ConnectivityManager.TYPE_WIFI )
                        {
                            netType = 3;
                        }
                        else
                        {
                            String extraInfo = networkInfo.getExtraInfo();
                            extraInfo = extraInfo.toLowerCase();
                            String apn = "3gnet";
                            if ( extraInfo != null && extraInfo.equals( apn ) )
                            {
                                netType = 5;
                            }
                        }
                    }

                    if ( netType == 3 || netType == 5 )
                    {
                        Downloader downloader = new Downloader();

                        SplashDownloadCallback mLoadProgress = new SplashDownloadCallback
                            (
                                this,
                                tmp_file,
                                splash_file
                            );

                        downloader.setListener( mLoadProgress );

                        String splashUrl = PreferenceStore.getInstance().getString( "Splash.Url", "" );
                        if ( !splashUrl.equals( "" ) )
                        {
                            downloader.download( UrlConfig.buildUrl( splashUrl ), tmp_file );
                        }
                    }
                }
            }
        }
        catch ( Exception e ){}
    }

    /**
     * Null content sends nothing. The body is posted as UTF-8, which every Java platform supports,
     * and the result appears as a toast through FeedbackCallback.
     */
    public final void postBytes( String url, String content )
    {
        if ( content != null )
        {
            Downloader downloader = new Downloader();
            FeedbackCallback callback = new FeedbackCallback( this );
            downloader.setListener( callback );

            try
            {
                downloader.post( UrlConfig.buildUrl( url ),
                        content.getBytes( "UTF-8" ) );
            }
            catch ( UnsupportedEncodingException e ){}
        }
    }

    public final void init()
    {
        // Runs before the network check, so an expired splash is removed even when offline.
        RemoteControlManager.resetSplash( false );

        if ( Device.getCurrentNetworkType() != -1 )
        {
            boolean checkedToday = DisplayUtil
                    .isToday(PreferenceStore.getInstance().getInt("NetPublicSwitch", 0));

            if ( !checkedToday )
            {
                // Replaces the downloader field inherited from RequestManager with a new one for
                // each daily request.
                this.downloader = new Downloader();
                SysIniCallback request_ajax = new SysIniCallback(this);
                this.downloader.setListener( request_ajax );

                this.downloader.request( UrlConfig.buildUrl( "http://api.reader.example/book/u/p/api.php?Act=sysini" ) );
                RecommendManager.getInstance().requestRecommend();
            }
        }

        NotifyStore.getInstance().start( AppContext.getContext() );
    }

    public final void sendFeedback()
    {
        // The body is form-encoded: three fields are left empty and "syse" carries the device id.
        // The post is sent with an ErrorReportCallback listener, and any failure is swallowed.
        Downloader downloader = new Downloader();
        StringBuilder body = new StringBuilder();
        body.append( "telphone=" );
        body.append( "&message=" );
        body.append( "&qq=" );
        body.append( "&syse=" + Device.getDeviceId() );
        new StringBuilder( "onUpdateForceError:" )
                .append( body.toString() );
        try
        {
            ErrorReportCallback mRequestAjaxHandler = new ErrorReportCallback( this );
            downloader.setListener( mRequestAjaxHandler );
            downloader.post
                (
                    UrlConfig.buildUrl( "http://api.reader.example/book/u/p/api.php?key=API_KEY&Act=feedback" ),
                    body.toString().getBytes( "UTF-8" )
                );

        } catch ( Exception e ) {
        }
    }
}
