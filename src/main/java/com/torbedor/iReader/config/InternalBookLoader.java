/*
 * Keeps one process-wide list of books bundled as raw resources, and copies those books and the
 * bundled reading themes onto storage. loadInternalBooks clears bookshelfItems and bookIds and
 * parses internal_books.xml with an InternalBooksHandler that is given this loader. It then
 * compares internalBooksVersion with the stored "file_internal_books_ver" and records the result
 * in needUpdate. installInternalBooks has to run after a load, because it acts only on that flag
 * and the parsed list. installThemes runs on its own and is guarded by a separate stored theme
 * version.
 */
package com.torbedor.iReader.config;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.bookshelf.model.InternalBookItem;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.util.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

public final class InternalBookLoader
{
    private static InternalBookLoader instance;
    /**
     * Compared with the stored "file_internal_books_ver", which defaults to 0; the field also
     * starts at 0, so a load that sets no version while nothing is stored flags no install.
     */
    int internalBooksVersion;
    /**
     * Raw lists: bookshelfItems is cast to InternalBookItem on every read, and bookIds is matched
     * with String.equals against decimal strings in containsBookId.
     */
    List bookshelfItems;
    List bookIds;
    /**
     * Only loadInternalBooks sets this. While it is false, installInternalBooks installs nothing
     * and only clears bookshelfItems.
     */
    private boolean needUpdate;

    private InternalBookLoader()
    {
        this.bookshelfItems = new ArrayList();
        this.bookIds = new ArrayList();
        this.needUpdate = false;
    }

    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls all
     * receive the same object.
     */
    public static InternalBookLoader getInstance()
    {
        synchronized ( InternalBookLoader.class )
        {
            InternalBookLoader loader;
            if ( InternalBookLoader.instance == null )
            {
                loader = new InternalBookLoader();
                InternalBookLoader.instance = loader;
            }
            else
            {
                loader = InternalBookLoader.instance;
            }

            return loader;
        }
    }

    public final synchronized boolean containsBookId( int bookIdInt )
    {
        boolean isContains;
        // Id 0 never matches. Any other id is turned into its decimal string and compared by
        // linear scan: 1024 matches the entry "1024" but not "01024".
        if ( bookIdInt == 0 )
        {
            isContains = false;
        }
        else
        {
            String bookIdString = bookIdInt + "";
            int count = ( this.bookIds == null ? 0 : this.bookIds.size() );
            int i = 0;
            isContains = false;
            while ( i < count )
            {
                if ( this.bookIds.get( i ).equals( bookIdString ) )
                {
                    return true;
                }

                ++i;
            }
        }

        return isContains;
    }

    public final synchronized void loadInternalBooks()
    {
        // Every load deletes the booklist rows that have a null path before the lists are
        // refilled.
        BookDatabase.getInstance().execSql( "delete from booklist where path is null" );
        this.bookshelfItems.clear();
        this.bookIds.clear();
        InputStream stream = null;
        try
        {
            // Parse failures are swallowed, including a missing resource, which gives a null
            // stream. The lists can then be empty or partly filled, and internalBooksVersion keeps
            // its previous value.
            stream = this.getClass().getResourceAsStream( "/res/raw/internal_books.xml" );
            SAXParserFactory.newInstance().newSAXParser().parse( stream,
                    new InternalBooksHandler( this ) );
        } catch ( Exception e )
        {
        }
        finally
        {
            if ( stream != null )
            {
                try
                {
                    stream.close();
                } catch ( Exception e )
                {
                }
            }
        }

        boolean versionChanged;
        // Any difference, higher or lower, flags an install. For example, stored 3 and parsed 4
        // gives needUpdate true, and so does stored 4 with parsed 3.
        if ( PreferenceStore.getInstance().getInt( "file_internal_books_ver", 0 ) == this.internalBooksVersion )
        {
            versionChanged = false;
        }
        else
        {
            versionChanged = true;
        }

        this.needUpdate = versionChanged;
        if ( this.needUpdate )
        {
            // On a version change, one non-deletable shelf entry is inserted with path
            // "Net_Book_Path", type 13 and weight -1000, and the bundled font image is copied into
            // the font directory. A failed font copy is ignored.
            BookInfo netBook = new BookInfo();
            netBook.path = "Net_Book_Path";
            netBook.type = 13;
            netBook.shelfWeight = -1000;
            netBook.shelfCanDelete = false;
            BookDatabase.getInstance().insertBook( netBook );
            try
            {
                String fontPath = new StringBuilder( String.valueOf( AppPaths.getFontDir() ) )
                        .append( "\u4fe1\u9ed1\u4f53.png" ).toString();
                FileUtil.copyStreamToFile
                    (
                        this.getClass().getResourceAsStream( "/res/raw/xinheiti.png" ),
                        fontPath
                    );
            }
            catch ( Exception e ) {
            }
        }
    }

    public final synchronized void installInternalBooks()
    {
        // When an install runs, the method returns from inside this branch and the list is kept.
        // Only the path without an install reaches the clear at the end.
        if ( this.needUpdate )
        {
            int count;
            if ( this.bookshelfItems == null )
            {
                count = 0;
            }
            else
            {
                count = this.bookshelfItems.size();
            }

            int installed = 0;
            for ( int i = 0; i < count; ++i )
            {
                try
                {
                    InternalBookItem item = (InternalBookItem)this.bookshelfItems.get( i );
                    // A null item ends the loop early. installed then stays below count, so the
                    // version is not stored and the next load flags the install again.
                    if ( item == null )
                    {
                        break;
                    }

                    // A location of "1" selects the local book and cover directories and skips the
                    // storage check. Every other item needs mounted external storage with at least
                    // 10 MB free; otherwise it is skipped without being counted, which keeps the
                    // version from being stored.
                    boolean on_sdcard = ( item.location != null
                            && item.location.equals("1") );

                    if ( on_sdcard
                            || Device.isExternalStorageMounted()
                            && Device.getSdcardAvailableMb() >= 10 )
                    {

                        String filedir;
                        String coverdir;
                        if ( on_sdcard )
                        {
                            filedir = AppPaths.getLocalBookDir();
                        }
                        else
                        {
                            filedir = AppPaths.getBookDir();
                        }

                        if ( on_sdcard )
                        {
                            coverdir = AppPaths.getLocalCoverDir();
                        }
                        else
                        {
                            coverdir = AppPaths.getCoverDir();
                        }

                        File filedir_file = new File( filedir );

                        // If the book directory can't be created, the whole method returns: the
                        // remaining items are skipped, the version is not stored and the list is
                        // not cleared.
                        if ( !filedir_file.exists()
                                && !filedir_file.mkdirs() )
                        {
                            return;
                        }

                        // fileName is appended to the directory with no separator added, and the
                        // cover takes the book file's name without its extension plus ".jpg".
                        String bookPath = filedir + item.fileName;
                        String coverPath = coverdir
                                + FileUtil.getFileNameWithoutExtension( bookPath ) + ".jpg";

                        InputStream assets_stream;

                        // Book and cover files that already exist are not overwritten, so a
                        // repeated install only fills in missing files, but a database row is
                        // still inserted each time.
                        if ( !new File( bookPath ).exists() )
                        {
                            assets_stream = this.getClass().getResourceAsStream( item.bookResource );
                            FileUtil.writeStreamToFile( assets_stream, bookPath );
                            if ( assets_stream != null )
                            {
                                assets_stream.close();
                            }
                        }

                        if ( !new File( coverPath ).exists() )
                        {
                            assets_stream = this.getClass().getResourceAsStream( item.coverResource );
                            FileUtil.writeStreamToFile( assets_stream, coverPath );
                            if ( assets_stream != null )
                            {
                                assets_stream.close();
                            }
                        }

                        BookDatabase database = BookDatabase.getInstance();
                        BookInfo book = new BookInfo( bookPath );
                        // fileName must contain a dot. Without one, lastIndexOf gives -1,
                        // substring throws, and the catch below ends the install early.
                        book.name = item.fileName.substring( 0, item.fileName.lastIndexOf( "." ) );
                        book.author = "";
                        book.charset = "UTF-16LE";

                        // book type from the file extension
                        File sourceFile = new File( item.fileName );
                        String extension = sourceFile.getName();
                        int dotIndex = extension.lastIndexOf( '.' );
                        if ( -1 != dotIndex )
                        {
                            dotIndex++;
                            extension = extension.substring( dotIndex );
                        }
                        extension = extension.toLowerCase();
                        int format;
                        if ( extension.equalsIgnoreCase( "htm" ) || extension.equalsIgnoreCase( "html" ) )
                        {
                            format = 4;
                        }
                        else if ( extension.equalsIgnoreCase( "chm" ) )
                        {
                            format = 3;
                        }
                        else if ( extension.equalsIgnoreCase( "txt" ) || extension.equalsIgnoreCase( "text" ) )
                        {
                            format = 1;
                        }
                        else if ( extension.equalsIgnoreCase( "epub" ) )
                        {
                            format = 5;
                        }
                        else if ( extension.equalsIgnoreCase( "ebk2" ) )
                        {
                            format = 8;
                        }
                        else if ( extension.equalsIgnoreCase( "pdf" ) )
                        {
                            format = 12;
                        }
                        else if ( extension.equalsIgnoreCase( "ebk3" ) )
                        {
                            String lowerName = sourceFile.getName().toLowerCase();
                            // An ebk3 name containing "oo" gets 10; any other ebk3 name gets 9.
                            format = lowerName.indexOf( "oo" ) >= 0 ? 10 : lowerName.indexOf( "ff" ) >= 0 ? 9 : 9;
                        }
                        else
                        {
                            format = 11;
                        }

                        book.type = format;
                        book.coverPath = coverPath;
                        // A fixedFlag of 1 makes the installed book impossible to delete from the
                        // shelf; any other value allows it.
                        book.shelfCanDelete = ( item.fixedFlag != 1 );
                        database.insertBook( book );
                        installed++;
                    }
                }
                catch ( Exception e ) {
                    // Any exception stops the whole install: later items are skipped, the version
                    // is not stored and the list is kept.
                    return;
                }
            }

            // the version is stored only when every book was installed
            if ( installed == count )
            {
                // If storing the version throws, the method still returns without clearing the
                // list, and the next load flags the install again.
                try
                {
                    PreferenceStore.getInstance()
                            .putInt( "file_internal_books_ver", this.internalBooksVersion );
                    return;
                }
                catch ( Exception e ){}
            }

            return;
        }

        this.bookshelfItems.clear();
    }


    /**
     * Installs bundled settings files and theme files into app storage once. A stored
     * "file_internal_theme_ver" of 2 means the work is already done. Files that already exist are
     * never overwritten. Because the marker is written last, any exception along the way leaves
     * the marker unset, and the next call repeats the work.
     */
    public final void installThemes()
    {
        try
        {
            int themes_array_index = R.array.theme_list3;

            int UpdateTheme = PreferenceStore
                    .getInstance().getInt( "file_internal_theme_ver", 0 );
            if (UpdateTheme == 2 ) return;

            // the default reading theme, styles and layouts that ReadSettings names go to the settings folder
            String[] setting_list = { "theme_pager", "theme_layout_phone35", "theme_layout_pad70", "theme_layout_pad100" };
            for ( String setting : setting_list )
            {
                // Only missing settings files are written, so settings files already in place keep
                // their contents.
                if ( !FileUtil.isExistingFile( AppPaths.getSharedPrefsPath( setting ) ) )
                {
                    FileUtil.writeStreamToFile( this.getClass().getResourceAsStream( "/res/raw/" + setting + ".xml" ),
                            AppPaths.getSharedPrefsPath( setting ) );
                }
            }

            File themeRemove = new File(AppPaths.getSkinDir());
            if (themeRemove.exists())
            {
                // Every name in the existing skin directory is passed to a ThemeFileFilter built
                // with this loader.
                themeRemove.list((new ThemeFileFilter(this)));
            }


            {
                Device.getScreenSizeLevel();
                // The screen size level picks the theme list: SEVEN uses theme_list7, TEN uses
                // theme_list10, and any other level keeps theme_list3.
                switch ( Device.getScreenSizeLevel() )
                {
                    case SEVEN:
                    {
                        themes_array_index = R.array.theme_list7;
                        break;
                    }
                    case TEN:
                    {
                        themes_array_index = R.array.theme_list10;
                        break;
                    }
                    default:
                        break;
                }

                String[] theme_list = AppContext.getResources().getStringArray( themes_array_index );

                int iter = 0;
                while ( iter < theme_list.length )
                {
                    // Each array entry is both the name of the raw resource and the file name in
                    // the skin directory.
                    InputStream a_ThemeInputStream =
                            this.getClass().getResourceAsStream("/res/raw/" + theme_list[iter]);

                    String themePath = AppPaths.getSkinDir() + theme_list[iter];
                    if ( !FileUtil.isExistingFile( themePath ) )
                    {
                        FileUtil.writeStreamToFile( a_ThemeInputStream, themePath );
                    }

                    ++iter;
                }

                // The marker is set only after every theme in the list has been handled.
                PreferenceStore.getInstance()
                    .putInt( "file_internal_theme_ver", 2 );

            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

    }
}
