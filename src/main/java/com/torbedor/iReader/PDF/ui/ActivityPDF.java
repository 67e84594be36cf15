/*
 * Displays a PDF, whose path arrives in the "FilePath" intent extra, as a gallery of pages, and
 * ties the document's life to the activity's life. onStart calls openPdf, which checks the file,
 * fixes orientation and ScreenSize, opens it through PdfDocumentManager with a callback and starts
 * a load task on PdfThreads. closeDocument saves the read position and releases the gallery,
 * renderer, thumbnail popups and event hub; it runs from onStop, finish, onDestroy and
 * reloadDocument. Popups are tracked in menuPopup and activePopup, and the key handlers check
 * these before treating volume keys as page turns. A non-null annotationView marks annotation
 * editing, which startAnnotation and exitAnnoEdit bracket.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.JNI.Pdf;
import com.torbedor.iReader.PDF.engine.PdfDocumentManager;
import com.torbedor.iReader.PDF.engine.PdfLayoutConfig;
import com.torbedor.iReader.PDF.engine.PdfMetaInfo;
import com.torbedor.iReader.PDF.engine.PdfSettings;
import com.torbedor.iReader.PDF.engine.event.PdfEventHub;
import com.torbedor.iReader.app.ActionListener;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.database.BookManager;
import com.torbedor.iReader.read.Book.BookInfo2;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.read.ui.Activity_RestMinder;
import com.torbedor.iReader.util.DisplayUtil;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.pop.PopBright;
import com.torbedor.iReader.ui.extension.pop.PopMenuSpecial;
import com.torbedor.iReader.ui.extension.pop.PopPDFProgress;
import com.torbedor.iReader.ui.extension.pop.PopZoom;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuAdapter;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;

public class ActivityPDF extends ActivityBase {

    // When false, the next onStart skips reopening the document.
    private boolean reloadOnStart = true;
    /**
     * Set to null by closeDocument; initReader, the key handlers and the popup builders
     * dereference it, so they need a document that is open.
     */
    protected Pdf pdfDocument;
    private String filePath;
    BookInfo2 book;
    PagesGallery gallery;
    PdfPagesAdapter renderer;
    PageThumbLoader loader;
    View rootLayout;
    AnnotationPanel annotationView;
    /**
     * When non-null, updateOrientation forces portrait and onResume skips its orientation update.
     */
    private PdfChapterListView orientationLocked;
    /**
     * Holds the user's enableAnnotation value while an annotation edit is open, so that
     * exitAnnoEdit can put it back.
     */
    private boolean savedAnnoSetting;
    PopupHelper popupHelper;
    private ViewGroup panelArea;
    /**
     * Guards setResultCanceled so that it sets the result only while this is false.
     */
    private boolean resultSet;
    /**
     * Time in milliseconds of the last refresh that scheduleRefresh posted; it spaces posts at
     * least 5000 ms apart.
     */
    private long lastSaveTime;
    /**
     * System screen-off timeout read in onResume and written back in onPause.
     */
    private int savedScreenTimeout;
    /**
     * Set true by initReader and false by closeDocument; it gates the menu popup and volume-key
     * page turns.
     */
    private boolean pageTurnEnabled;
    /**
     * Set when the user exits, so that onReadingEnd leaves the progress dialog to the exit path.
     */
    private boolean exitRequested;
    /**
     * True while the chapter list activity is in front, so that onStop keeps the document open.
     */
    private boolean chapterListOpen;
    /**
     * Makes onReadingEnd save the read position once only, even when several exit paths call it.
     */
    private boolean exitSaved;
    /**
     * Set by closeDocument so that onDestroy does not release everything a second time.
     */
    private boolean released;
    /**
     * Set by finish so that onConfigurationChanged skips relayout during teardown.
     */
    private boolean finishing;
    /**
     * Set when scheduleRefresh posts a refresh and cleared by reloadDocument, so that only one
     * refresh waits at a time.
     */
    boolean pendingLoad;
    boolean destroyed;
    boolean resumedFromStart;
    private DialogInterface.OnDismissListener dismissListener = new ActivityDismissListener(this);

    /**
     * Reads the system brightness setting, which is on a 0 to 255 scale, and returns 0 if the read
     * throws; callers divide it by 255.
     */
    private int getScreenBrightness() {
        int value = 0;
        ContentResolver cr = this.getContentResolver();
        try {
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);

        } catch (Exception e) {
            e.printStackTrace();

        }
        return value;
    }

    /**
     * Looks the record up again by filePath on each call, so it can differ from the book field.
     */
    final BookInfo2 getBook() {
        return BookManager.getBookRecord(filePath);
    }

    /**
     * Sets result code 4 only when resultSet is false.
     */
    private void setResultCanceled() {
        if (!resultSet) {
            setResult(4);
            resultSet = false;
        }
    }

    /**
     * Only works while pages can turn and no menu is attached. It ends any annotation edit, forces
     * the status bar on and resets the current page's zoom and bitmap before the menu slides in.
     */
    final void showMenuPopup() {
        if (pageTurnEnabled) {
            if (menuPopup == null || !menuPopup.isAttached()) {
                if (annotationView != null)
                    exitAnnoEdit(new AnnoEvent(AnnoAction.EndEdit));
                hideStatusBar();
                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                menuPopup = (PopMenuSpecial) inflater.inflate(R.layout.menu_head, null);
                if (!SettingManager.getInstance().getReadConfig().enableShowSysBar) {
                    // With the system bar hidden, the menu is padded down by
                    // MenuFactory.lastPosition.
                    menuPopup.setPadding(0, MenuFactory.lastPosition, 0, 0);
                }
                // Assumes that the gallery exists and that its selected view is a PageView.
                PageView temp = (PageView) gallery.getSelectedView();
                ZoomablePage view = temp.getPageView();
                if (view != null) {
                    view.resetZoom();
                    view.recycleBitmap();
                }
                MenuAdapter adapter = (MenuAdapter) MenuFactory.createReadMenuA(this.getApplicationContext());
                menuPopup.setAdapter(adapter);
                menuPopup.setItemClickListener(new PopupActionHandler(this));
                ((PopMenuSpecial) menuPopup).setItemClickListener(new PdfToolbarClickListener(this));
                menuPopup.setPopCallback(new MenuPopCallback(this));
                menuPopup.setActivity(this);
                ((PopMenuSpecial) menuPopup).hideSearch();
                menuPopup.slideIn();
            }
        }

    }

    private void hidePopups() {
        if (popupHelper != null) {
            popupHelper.dismissAll();
        }
    }

    /**
     * Called from several exit paths; exceptions are swallowed so that exit goes on even if the
     * save fails.
     */
    private void onReadingEnd() {
        try {
            if (!exitRequested) {
                AppContext.hideProgressDialog();
            }
            // exitSaved makes a second call, for example from finish after exitReader, skip the
            // save.
            if (!exitSaved) {
                exitSaved = true;
                saveReadPosition();
            }
        } catch (Exception e) {
            e.toString();

        }

    }

    /**
     * Needs the gallery, the book field and a stored record; without any of them nothing is saved.
     * For example, if the first visible page index is 12, the record gets page 12 and the current
     * time in milliseconds.
     */
    final void saveReadPosition() {
        BookInfo2 holder = getBook();
        if (gallery == null || book == null || holder == null) {
            return;
        }
        int pageNumber = gallery.getFirstVisiblePosition();
        holder.setLastTime(Calendar.getInstance().getTime().getTime());
        holder.setCurrentPage(pageNumber);
        String tempp = "read position saved ..." + pageNumber;
        BookManager.saveBookRecord(holder);
    }

    /**
     * Despite its name, this sets FLAG_FORCE_NOT_FULLSCREEN, which keeps the status bar shown
     * while the menu is up.
     */
    private void hideStatusBar() {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * Returns 0 once closeDocument has cleared the gallery.
     */
    private int getSelectedPagePosition() {
        return gallery == null ? 0 : gallery.getSelectedItemPosition();
    }

    /**
     * The order of steps matters here: the native side is initialised before the path is checked.
     * Orientation and ScreenSize are set before the layout is inflated, and the manager is reset
     * before open so that no earlier document remains.
     */
    final void openPdf() {
        Pdf.initializeOnce();
        Intent intent = getIntent();
        filePath = intent.getStringExtra("FilePath");

        // An invalid file closes the activity at once with a toast and the cancel result.
        if (!Pdf.isPdfFileValid(filePath)) {
            AppContext.showToast(R.string.tip_openbook_fail);
            setResultCanceled();
            finish();
        } else {
            AppContext.showProgressDialog(getString(R.string.opening_tip),
                    (ActionListener) null, (Object) null);

            updateOrientation();
            updateScreenSize();
            PdfDocumentManager.reset();
            ZoomablePage.trimCache(getSelectedPagePosition());
            setContentView(R.layout.pdf_reader);
            rootLayout = this.findViewById(R.id.layoutRoot);

            PdfDocumentManager.open(filePath,
                    new PdfOpenCallback(this));
            panelArea = (ViewGroup) this.findViewById(R.id.panelArea);
            // Manual mode takes the system brightness; otherwise the reader's own brightness
            // setting is used.
            if (PdfSettings.isManualBrightness()) {
                applyScreenBrightness();
            } else {
                applyBrightness();
            }
            // Loading runs on PdfThreads, with one task for success and one for errors; the event
            // callback is registered last.
            PdfThreads.startLoad(new PdfLoadTask(this),
                    new PdfErrorTask(
                            this));
            PdfEventHub.register(new PdfEventCallback(this));
        }
    }

    /**
     * With the status bar shown, height loses twice MenuFactory.lastOffset. For example, 1920 px
     * with lastoffset 48 gives 1824.
     */
    private void updateScreenSize() {
        // 获取程序窗口宽度和高度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenSize.setWidth(dm.widthPixels);

        // The status bar setting decides which height is used, as the Javadoc above describes.
        if (!SettingManager.getInstance().getReadConfig().enableShowSysBar) {
            ScreenSize.setHeight(dm.heightPixels);
        } else {
            ScreenSize.setHeight(dm.heightPixels - (MenuFactory.lastOffset * 2));
        }
        // The portrait flag stored here is what onConfigurationChanged compares before and after a
        // change.
        boolean portrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (portrait) {
            ScreenSize.setPortrait();
        } else {
            ScreenSize.setLandscape();
        }
    }

    /**
     * Synchronized and posted through runOnUiThread, so it can be called from worker threads. It
     * is limited to one post per 5000 ms and only while no refresh is pending. For example, a call
     * at t=0 posts, one at 3000 ms is ignored, and one at 5200 ms posts after reloadDocument has
     * cleared pendingLoad.
     */
    final synchronized void scheduleRefresh() {
        if (destroyed) {
            return;
        }
        if (!pendingLoad && (System.currentTimeMillis() - lastSaveTime) >= 5000) {
            lastSaveTime = System.currentTimeMillis();
            pendingLoad = true;
            runOnUiThread(new ScheduledRefresh(this));

        }
    }

    /**
     * Page turns stop and the position is saved first, because saveReadPosition needs the gallery
     * that is cleared below. The argument goes to renderer.release: reloadDocument passes false
     * and every other caller passes true.
     */
    private void closeDocument(boolean b) {
        pageTurnEnabled = false;
        released = true;
        onReadingEnd();
        // Trims using the current page before the gallery goes away.
        ZoomablePage.trimCache(getSelectedPagePosition());
        pdfDocument = null;
        if (gallery != null) {
            gallery.resetChildren();
            // An empty adapter replaces the page adapter before the gallery reference is dropped.
            gallery.setAdapter(new EmptyGalleryAdapter(this, this));
            gallery = null;

        }

        PdfDocumentManager.reset();
        // The gallery is null now, so this trim uses position 0.
        ZoomablePage.trimCache(getSelectedPagePosition());
        // Worker threads stop before the renderer and popups they may use are released.
        PdfThreads.stopAll();
        if (renderer != null) {
            renderer.release(b);
            renderer = null;
        }
        if (popupHelper != null) {
            popupHelper.releaseAll();
            popupHelper = null;
            activePopup = null;
        }

        PdfDocumentManager.currentDocument = null;
        PdfEventHub.release();

    }

    /**
     * The base class key handlers decide whether the key is consumed; if so, popups close and the
     * window flags are applied again.
     */
    final boolean handlePageKey(KeyEvent event) {
        if (this.handleVolumeKey(event)) {
            hidePopups();
            updateWindowFlags();
        } else if (this.handleOtherKey(event)) {
            hidePopups();
            updateWindowFlags();
        } else {
            return false;
        }
        return true;

    }

    /**
     * The loader exists only after initReader, hence the null check.
     */
    private void cancelThumbLoading() {
        if (loader != null) {
            loader.stop();
        }
    }

    final void clearActivePopup() {
        activePopup = null;
    }

    final void clearMenuPopup() {
        menuPopup = null;
    }

    // Builds the brightness popup; the caller decides when to show it.
    final void showBrightPopup() {
        activePopup = (PopBright) ((LayoutInflater) getApplicationContext().getSystemService(
                LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_adjust_bright, null);
        // The setting is stored as a fraction and the popup takes a percentage, so 0.45 becomes
        // 45.
        int brightness = (int) (SettingManager.getInstance().getReadConfig().brightness * 100.0F);
        ((PopBright) activePopup).setBrightnessConfig(brightness);
        activePopup.setActivity(this);
        ((PopBright) activePopup).setSeekListener(new BrightChangeListener(this));
        ((PopBright) activePopup).setSwitchListener(new BrightModeListener(this));
        activePopup.setPopCallback(defaultPopCallback);
        ((PopBright) activePopup).setSwitchState(SettingManager.getInstance().getReadConfig().autoBrightness);
    }

    /**
     * Does nothing once destroyed. It saves, closes with false, reopens, then clears pendingLoad
     * so that scheduleRefresh can post again.
     */
    final void reloadDocument() {
        if (!destroyed) {
            saveReadPosition();
            closeDocument(false);
            openPdf();
            pendingLoad = false;
        }
    }

    /** A failed open: the opening progress goes and the reader closes with its result. */
    final void showWatermark() {
        AppContext.hideProgressDialog();
        setResultCanceled();
        finish();
    }

    /**
     * Annotation mode is defined only by annotationView being non-null; exitAnnoEdit clears it.
     */
    private boolean isEditingAnno() {
        return annotationView != null;
    }

    /**
     * Call this after updateWindowFlags: it forces the status bar back on while the menu is
     * attached.
     */
    private void refreshFlagsIfPopup() {
        if (menuPopup != null && menuPopup.isAttached()) {
            hideStatusBar();
        }
    }

    /**
     * The two flags exclude each other, so each branch clears one before it sets the other.
     */
    final void updateWindowFlags() {
        if (!SettingManager.getInstance().getReadConfig().enableShowSysBar) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * Only portrait and landscape are ever requested; there is no sensor-driven case.
     */
    private void updateOrientation() {
        if (orientationLocked != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (PdfSettings.isPortraitLocked()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * In automatic mode the setting is cut to hundredths, so 0.456 gives 45 and then 0.45. In
     * manual mode the system value is scaled, so 128 gives about 0.502.
     */
    final void applyBrightness() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        if (!PdfSettings.isManualBrightness()) {
            attributes.screenBrightness =
                    (int) (SettingManager.getInstance().getReadConfig().brightness * 100.0F) / 100.0F;
        } else {
            attributes.screenBrightness = getScreenBrightness() / 255.0F;
        }
        window.setAttributes(attributes);
    }

    /**
     * Needs a rendered page, otherwise a toast is shown. Exceptions, including file errors, are
     * printed and the share is dropped.
     */
    protected final void shareCurrentPage() {
        try {
            PageView aVeiw = (PageView) gallery.getSelectedView();

            ZoomablePage pageView = aVeiw.getPageView();
            if (pageView != null) {
                Bitmap bitmap = pageView.getRenderedBitmap();
                String fileLocation = AppPaths.getTempDir();
                File folder = new File(fileLocation);
                // Every plain file in the temp directory is deleted before the new image is
                // written there.
                File[] files = folder.listFiles();

                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }

                // The name is appended directly to the directory string, so that string must end
                // with a separator. The first five characters of a random UUID form the name.
                fileLocation += UUID.randomUUID().toString().substring(0, 5) + ".jpg";
                DisplayUtil.saveBitmap(bitmap, fileLocation);

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(new File(fileLocation)));
                intent.setType("image/jpeg");
                startActivity(Intent.createChooser(intent,
                        AppContext.getString(R.string.choose_title)));
            } else {
                AppContext.showToast(R.string.tanks_tip_pdf_rendering);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Message 451 opens the rest reminder and then arms itself again. For example, a restMindTime
     * of 30 minutes gives a delay of 1,800,000 ms.
     */
    @Override
    protected final void handleMessage(Message msg) {

        switch (msg.what) {
            case 451:
                Intent intent = new Intent();
                intent.setClass(this, Activity_RestMinder.class);
                startActivity(intent);
                // Removing any queued copy first keeps only one reminder pending.
                handler.removeMessages(451);
                long reminder = SettingManager.getInstance()
                        .getReadConfig().restMindTime;
                if (reminder > 0) {
                    handler.sendEmptyMessageDelayed(451, reminder * 60000L);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Callers must ensure annotationView is non-null. This restores the enableAnnotation value saved by
     * startAnnotation.
     */
    protected final void exitAnnoEdit(AnnoEvent event) {
        SettingManager.getInstance().getReadConfig().enableAnnotation = savedAnnoSetting;
        annotationView.getDrawView().dispatchAnno(event);
        // Leaving annotation mode always turns manual brightness off.
        PdfSettings.setManualBrightness(false);
        panelArea.removeAllViews();
        AnnotationPanel.clearState();
        annotationView = null;
        PageView view = (PageView) gallery.getSelectedView();
        // The selected page is redrawn so that it shows the saved annotation.
        view.getPageView().refreshPage();
    }

    /**
     * Needs the loader, gallery and popupHelper that initReader creates. Thumbnail generation
     * starts from the current page before the popup is built.
     */
    protected final void showProgressPopup() {

        loader.startGenerating(pdfDocument, new ThumbRequestCallback(this),
                gallery.getSelectedItemPosition());
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
                LAYOUT_INFLATER_SERVICE);
        activePopup = (PopPDFProgress) inflater.inflate(R.layout.pdf_thumbpagesgallery, null);

        activePopup.setActivity(this);

        ((PopPDFProgress) activePopup).setCallback(new PageSelectCallback(this));
        ((PopPDFProgress) activePopup).setAdapter(popupHelper);
        // The current page index sets the popup's progress, its selected thumbnail and its index.
        final int currentIndex = gallery.getSelectedItemPosition();
        ((PopPDFProgress) activePopup).updateProgress(currentIndex);
        ((PopPDFProgress) activePopup).selectPage(currentIndex);
        ((PopPDFProgress) activePopup).setCurrentIndex(gallery.getSelectedItemPosition());
        activePopup.setPopCallback(new ProgressDismissListener(this));
        activePopup.slideIn();
    }

    /**
     * Refuses to start with 10 MB or less free on the SD card, or while the current page has no
     * rendered view yet.
     */
    protected final void startAnnotation() {
        if (Device.getSdcardAvailableMb() <= 10) {
            AppContext.showToast(R.string.tanks_tip_anno_disk_notfull);
            return;
        }

        PageView aVeiw = (PageView) gallery.getSelectedView();

        ZoomablePage pageView = aVeiw.getPageView();
        if (pageView == null) {
            AppContext.showToast(R.string.tanks_tip_pdf_rendering);
            return;
        }
        // The user's enableAnnotation value is kept so exitAnnoEdit can put it back.
        savedAnnoSetting = SettingManager.getInstance().getReadConfig().enableAnnotation;
        SettingManager.getInstance().getReadConfig().enableAnnotation = true;
        // The panel is cleared so that only one annotation layer is shown.
        panelArea.removeAllViews();
        Point ptSize = pageView.getPageSize();

        annotationView = new AnnotationPanel(this, ptSize);
        AnnotationPanel.beginEdit();
        // The annotation file path depends on the book, the page index and the total page count.
        String filePath = AppPaths.getAnnoPath(
                book, gallery.getSelectedItemPosition(), pdfDocument.getLastPageCount());
        Matrix matrix = aVeiw.getPageMatrix();
        aVeiw.getBitmap();
        annotationView.forwardDraw(filePath, matrix, ptSize);

        panelArea.addView(annotationView);
    }

    /**
     * Needs a rendered page; prepareZoom runs before the popup opens.
     */
    protected final void showZoomPopup() {
        PageView theView = (PageView) gallery.getSelectedView();

        ZoomablePage pageView = theView.getPageView();
        if (pageView == null) {
            AppContext.showToast(R.string.tanks_tip_pdf_rendering);
            return;
        }
        pageView.prepareZoom();
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
                LAYOUT_INFLATER_SERVICE);
        activePopup = (PopZoom) inflater.inflate(R.layout.pop_zoom, null);
        activePopup.setActivity(this);
        activePopup.setPopCallback(defaultPopCallback);
        ((PopZoom) activePopup).setClickListener(new ZoomClickListener(this, pageView));
        ((PopZoom) activePopup).show();
        activePopup.setPopCallback(new ZoomDismissListener(this));
        activePopup.slideIn();
    }

    /**
     * Every volume key event goes to super whichever popup is open, which leaves volume page turns
     * to onKeyDown and onKeyUp.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            if (menuPopup != null && menuPopup.isAttached()) {
                return super.dispatchKeyEvent(event);
            }
            if ((activePopup instanceof PopZoom) ||
                    (activePopup instanceof PopBright) ||
                    (activePopup instanceof PopPDFProgress)) {
                return super.dispatchKeyEvent(event);
            }
            return super.dispatchKeyEvent(event);
        }
        // During annotation, a key press first only hides a visible tool area.
        if (isEditingAnno() && annotationView.isToolAreaVisible() &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
            annotationView.hidePanel();
        } else {
            int key = event.getKeyCode();
            // When isDrawingEmpty reports true, Back, Menu and Search open a dialog asking whether
            // to save, and SaveAnnoClickListener acts on the original event.
            if (isEditingAnno() && event.getAction() == KeyEvent.ACTION_DOWN
                    && annotationView.isDrawingEmpty()) {
                switch (key) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_SEARCH:
                        final AlertDialog2 dialog = new AlertDialog2(this, (byte) 0);
                        dialog.setGravity(Gravity.CENTER);
                        dialog.showCentered(getResources().getString(R.string.tanks_tip_save_anno));
                        dialog.setupButtons(R.array.alert_btn_d, new Boolean[] {
                                true, false
                        });
                        dialog.setTitle(AppContext.getString(R.string.ask_tital));

                        dialog.setCompoundListener(new SaveAnnoClickListener(this, dialog, event));
                        break;
                }
            } else if (isEditingAnno() && event.getAction() == KeyEvent.ACTION_DOWN) {
                exitAnnoEdit(new AnnoEvent(AnnoAction.EndEdit));
                this.handlePageKey(event);
            } else {
                if (this.handlePageKey(event)) {
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        }

        // Key events in annotation mode that no branch handled, such as ACTION_UP, are consumed
        // here.
        return true;

    }

    /**
     * Unlike applyBrightness, this always uses the system brightness, scaled from 0 to 255 down to
     * 0 to 1.
     */
    protected final void applyScreenBrightness() {
        Window window = this.getWindow();
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        int value = this.getScreenBrightness();
        attributes.screenBrightness = value / 255.0F;
        window.setAttributes(attributes);
    }

    /**
     * chapterListOpen keeps onStop from closing the document. The static open hands over the book,
     * the document and the position before the activity starts with request code 10010.
     */
    protected final void openChapterList() {
        chapterListOpen = true;
        PDFChapListActivity.open(book, pdfDocument, gallery.getSelectedItemPosition(),
                pdfDocument.getLastPageCount());
        Intent intent = new Intent(this, PDFChapListActivity.class);
        intent.putExtra("mPdfPath", filePath);
        startActivityForResult(intent, 10010);
        DisplayUtil.overrideTransition(this, R.anim.slide_in_bottom_500, R.anim.slide_out_top_ac);
    }

    /**
     * finishing is set first, so that configuration changes during teardown skip relayout.
     */
    @Override
    public void finish() {
        finishing = true;
        closeDocument(true);
        super.finish();
    }

    /**
     * The document is closed before settings open; onStart reopens it on return unless onStop
     * cleared reloadOnStart.
     */
    protected final void openSettings() {
        closeDocument(true);
        startActivity(new Intent(this, ActivitySettingPDF.class));
        DisplayUtil.overrideTransition(this, R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Flips the stored portrait lock and requests the matching orientation at once.
     */
    protected final void toggleOrientation() {

        if (PdfSettings.isPortraitLocked()) {
            PdfSettings.setPortraitLocked(false);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            PdfSettings.setPortraitLocked(true);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    }

    /**
     * Saves first, then marks the exit so that onReadingEnd leaves the progress dialog alone, then
     * sets the result and finishes.
     */
    protected final void exitReader() {
        onReadingEnd();
        exitRequested = true;
        setResultCanceled();
        this.finish();
    }

    /**
     * Runs once the document is loaded and turns page turns back on. The renderer, thumbnail
     * loader and popup helper all share pdfDocument and the book. Gallery setup is posted to the
     * UI thread.
     */
    protected final void initReader() {
        pageTurnEnabled = true;
        PdfLayoutConfig layout = new PdfLayoutConfig();
        PdfMetaInfo meta = new PdfMetaInfo();
        meta.setFilePath(filePath);
        this.pdfDocument.setPdfMeta(meta);
        renderer = new PdfPagesAdapter(this, pdfDocument, meta, book, layout);
        renderer.pageController = new PageControllerCallback(this);
        loader = new PageThumbLoader(book, pdfDocument.getLastPageCount());
        loader.setRenderer(PdfSettings.getThumbQuality());
        // Thumbnails are generated from page 0 with no callback; the quality is set both before
        // and after the call.
        loader.generate(pdfDocument, book, 0, null);
        loader.setRenderer(PdfSettings.getThumbQuality());
        popupHelper = new PopupHelper(this, pdfDocument, loader);
        runOnUiThread(new GalleryInitTask(this));
    }

    /**
     * Despite its name, this only clears FLAG_FORCE_NOT_FULLSCREEN.
     */
    protected final void clearKeepScreen() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * Chapter list state resets for any result. For request 10010 with data, the gallery jumps to
     * "SelectedIndexName" when that is not -1 and differs from the first visible page. For
     * example, 7 while page 3 is showing selects 7.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        chapterListOpen = false;
        PDFChapListActivity.reset();
        if (requestCode == 10010) {
            if (intent == null) {
                return;
            }
            int selectedItem = intent.getIntExtra("SelectedIndexName", -1);
            if (selectedItem != -1 && selectedItem != gallery.getFirstVisiblePosition()) {
                gallery.setSelection(selectedItem);

            }

        }
    }

    /**
     * ScreenSize's portrait flag before and after updateScreenSize tells whether orientation
     * really flipped. Only then does the annotation edit end, caches clear and pages redraw; other
     * configuration changes only refresh the size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (finishing) {
            super.onConfigurationChanged(newConfig);
            return;
        }
        boolean fromLandscapeToProtrait = ScreenSize.isPortrait();
        super.onConfigurationChanged(newConfig);
        updateScreenSize();
        if (fromLandscapeToProtrait != ScreenSize.isPortrait()) {
            if (isEditingAnno()) {
                exitAnnoEdit(new AnnoEvent(AnnoAction.EndEdit));
            }
            ZoomablePage.trimCache(getSelectedPagePosition());
            PdfDocumentManager.reset();
            if (renderer != null) {
                renderer.clearCaches();
                renderer.notifyDataSetChanged();
            }
            updateWindowFlags();
            refreshFlagsIfPopup();
        }
    }

    /**
     * The event hub is set up before the base class onCreate; the document opens later, in
     * onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
        PdfEventHub.init();
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One item makes the menu key reach onMenuOpened, which shows the custom popup instead.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Closes only if nothing released the document before. Setting destroyed makes any later
     * scheduleRefresh or reloadDocument do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!released) {
            closeDocument(true);
        }
        destroyed = true;
    }

    /**
     * Volume keys go to super when the menu, a zoom, brightness or progress popup, or an
     * annotation edit is active. Otherwise, with the volumeKey setting on, volume keys turn pages
     * and are consumed, silently if turns are disabled. For example, with 20 pages, volume down at
     * index 19 shows the last-page toast. Any exception counts as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;
        try {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (menuPopup != null && menuPopup.isAttached()) {
                    return super.onKeyDown(keyCode, event);
                }
                if ((activePopup instanceof PopZoom) ||
                        (activePopup instanceof PopBright) ||
                        (activePopup instanceof PopPDFProgress) ||
                        isEditingAnno()
                )
                {
                    return super.onKeyDown(keyCode, event);
                }
            }
            if (!isEditingAnno()) {
                // The selected page view is handed to the gallery before a page turn.
                ZoomablePage view = ((PageView) gallery.getSelectedView()).getPageView();
                if (view != null)
                    gallery.setPageView(view);
                if (SettingManager.getInstance().getReadConfig().volumeKey) {
                    if (gallery != null && gallery.pageView != null) {
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                            if (!pageTurnEnabled) {
                                return true;
                            }
                            if (gallery.getSelectedItemPosition() >= pdfDocument.getLastPageCount() - 1) {
                                AppContext.showToast(R.string.tip_already_last_page);
                                return true;
                            }
                            gallery.goNext();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            if (!pageTurnEnabled) {
                                return true;
                            }
                            if (gallery.getSelectedItemPosition() == 0) {
                                AppContext.showToast(R.string.tip_already_first_page);
                                return true;
                            }
                            gallery.goPrevious();
                            return true;
                        }
                    }

                }
            }
            // Back ends an annotation edit when one is open; otherwise it saves, marks the exit
            // and finishes.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (annotationView == null) {
                    onReadingEnd();
                    exitRequested = true;
                    setResultCanceled();
                    hidePopups();
                    finish();
                } else {
                    exitAnnoEdit(new AnnoEvent(AnnoAction.EndEdit));
                    handled = true;
                }
            } else {
                handled = super.onKeyDown(keyCode, event);
            }

        } catch (Exception e) {
            e.printStackTrace();
            handled = true;
        }

        return handled;
    }

    /**
     * Key-up events are consumed by default and go to super only in the listed cases, matching
     * onKeyDown's volume handling. The && clauses bind tighter than ||. So while page turns are
     * disabled and the volumeKey setting is on with a page view, every key-up is consumed, not
     * only volume.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (menuPopup != null && menuPopup.isAttached()) {
                return super.onKeyUp(keyCode, event);
            }
            if ((activePopup instanceof PopZoom) ||
                    (activePopup instanceof PopBright) ||
                    (activePopup instanceof PopPDFProgress) ||
                    isEditingAnno()) {
                return super.onKeyUp(keyCode, event);
            }
        }
        if (!SettingManager.getInstance().getReadConfig().volumeKey
                || gallery == null || gallery.pageView == null
                || activePopup instanceof PopZoom
                || pageTurnEnabled && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                        && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        showMenuPopup();
        // Returning false keeps the system options menu from being shown.
        return false;
    }

    /**
     * Cancels the rest reminder and writes back the saved system timeout with a floor of 15000 ms
     * unless it is -1, so a saved 10000 becomes 15000. The read position is saved too.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeMessages(451);
        if (savedScreenTimeout != -1) {
            savedScreenTimeout = savedScreenTimeout > 15000 ? savedScreenTimeout
                    : 15000;
        }
        Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                savedScreenTimeout);
        saveReadPosition();
    }

    /**
     * A positive error from checkReadableError is a string resource shown as a toast after finish.
     * Otherwise the reminder is armed again and the screen timeout is overridden.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppPaths.ensureDirs();
        int err = checkReadableError();
        if (err > 0) {
            finish();
            AppContext.showToast(err);
            return;
        } else {
            handler.removeMessages(451);
            long reminder = SettingManager.getInstance()
                    .getReadConfig().restMindTime;
            if (reminder > 0) {
                handler.sendEmptyMessageDelayed(451, reminder * 60000L);
            }
        }
        try {
            savedScreenTimeout = Settings.System
                    .getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // customLightUpTime is in minutes and is floored at 15000 ms, so 1 gives 60000. A value of
        // 0 leaves the system timeout as it is.
        int timeout = SettingManager.getInstance()
                .getReadConfig().customLightUpTime * 60 * 1000;
        if (timeout != 0) {
            timeout = timeout > 15000 ? timeout
                    : 15000;
            Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    timeout);
        }

        applyBrightness();
        updateWindowFlags();
        refreshFlagsIfPopup();
        // Orientation is applied again only with no popup attached and no lock.
        if (!(menuPopup != null && menuPopup.isAttached())) {
            if (!(activePopup != null && activePopup.isAttached())) {
                if (orientationLocked == null) {
                    updateOrientation();
                }
            }

        }

    }

    /**
     * A false reloadOnStart, set by onStop, skips one reopen and is reset to true for the next
     * start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!this.reloadOnStart) {
            this.reloadOnStart = true;
            return;
        }
        resumedFromStart = true;
        openPdf();
    }

    /**
     * The document stays open while an annotation edit or the chapter list is active, and the next
     * onStart then skips reopening it. Otherwise it closes and an attached menu slides out.
     */
    @Override
    protected void onStop() {
        if (isEditingAnno() || chapterListOpen) {
            this.reloadOnStart = false;
            super.onStop();
            return;
        }
        resumedFromStart = false;
        closeDocument(true);
        if (menuPopup != null && menuPopup.isAttached()) {
            menuPopup.slideOut();
        }
        super.onStop();
    }

    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
    }
}
