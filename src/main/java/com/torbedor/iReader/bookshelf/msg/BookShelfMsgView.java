/*
 * Single-instance bookshelf header view that rotates through a list of short messages, showing one
 * title at a time and acting on the message when it is clicked. New lists arrive from
 * MsgResponseHandler through onMessagesLoaded. The list is saved to a data file with Java
 * serialization and read back by loadMessages. currentId selects the message on show, and
 * TitleRefresher writes its title, posted to the app handler only while the bookshelf activity is
 * current. After startRefresh, RefreshTask advances to the next message every five seconds until
 * stop is called. create must run before getInstance returns a view, and an empty or failed load
 * is replaced by the single default message.
 */
package com.torbedor.iReader.bookshelf.msg;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.extension.view.ImageView_TH;
import com.torbedor.iReader.ui.extension.view.ThemeRelativeLayout;
import com.torbedor.iReader.ui.extension.view.TitleTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public final class BookShelfMsgView extends FrameLayout implements MessagesListener {

    private static String headKey = "Msg_HeadBookShelf";

    private MsgAction listener;

    /**
     * Set by onMessagesLoaded to the message on show before the list is replaced, so findMessage
     * can still return it by id. While it is set, nextMessage and clicks restart from the first
     * message.
     */
    Msg currentMsg;
    /**
     * Id of the message whose title is shown. It may name a message that is no longer in the list,
     * and it becomes null when showNextMessage finds an empty list.
     */
    String currentId;

    private EditText searchEdit;
    private ImageView_TH adIcon;

    /**
     * Id of the built-in message; HeadClickListener never removes a message with this id.
     */
    static String defaultId = "msg_default_id";
    TitleTextView titleView;
    ThemeRelativeLayout iconArea;

    /**
     * The file holds an int count followed by that many serialized Msg objects.
     */
    private static String dataFile = AppPaths.getDataDir()
            + "msg.data";

    private static BookShelfMsgView instance = null;

    /**
     * Private; create builds the instance. It registers the view with parser so new lists arrive
     * in onMessagesLoaded, starts with an empty list, and takes focus so dispatchKeyEvent receives
     * the D-pad center key.
     */
    private BookShelfMsgView(Context context) {
        super(context);

        currentMsg = null;
        parser.setListener(this);
        messages = new ArrayList<Msg>();

        LayoutInflater.from(getContext()).inflate(
                R.layout.bookshelf_head_msg, this);
        titleView = (TitleTextView) findViewById(R.id.bookshelf_head_msg_id);
        iconArea = (ThemeRelativeLayout) findViewById(R.id.icArea);
        adIcon = (ImageView_TH) findViewById(R.id.ad_icon_ID);
        searchEdit = (EditText) findViewById(R.id.search_edit_id);
        applyTheme();
        setOnClickListener(clickListener);

        iconArea.setOnFocusChangeListener(new HeadFocusListener(this));
        requestFocus();
    }

    public final void applyTheme() {
        titleView.setColor(R.color.msg_box_color);
        adIcon.setTheme();
        iconArea.setTheme();
    }

    /**
     * Builds the fallback message: a localized title, an empty url so openMessage opens the first
     * online url, mode 1 so clicks go to openMessage, the default id and a fixed end time.
     */
    public static Msg createDefaultMsg() {
        Msg msg = new Msg();
        msg.setTitle(AppContext.getString(R.string.msg_default_text));
        msg.setUrl("");
        msg.markAsFull();
        msg.setId(defaultId);
        msg.setEndTime("2222-08-21 00:00:00");

        return msg;
    }

    public final void setListener(MsgAction action) {
        listener = action;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final void dispatchMessageClick(Msg msg) {
        if (listener != null) {
            listener.onMessageClick(msg);
        }
    }

    /**
     * Removes the first message whose id matches, ignoring case, then saves the list. If that
     * message is on show and others remain, currentId first moves to the next one: with [a,b,c]
     * and b shown, c is shown and the list becomes [a,c]. If the list becomes empty, loadMessages
     * reads back the file that was just saved with a count of 0, so the default message takes its
     * place. A null or empty id does nothing.
     */
    public final synchronized void removeMessage(String msgid) {
        if (msgid != null && msgid.length() != 0) {
            for (int i = 0; i < messages.size(); i++) {
                Msg msg = (Msg) messages.get(i);
                if (msg.getId().equalsIgnoreCase(msgid)) {
                    if (msgid.equalsIgnoreCase(currentId)
                            && messages.size() > 1) {
                        currentId = nextMessage(currentId).getId();
                    }
                    messages.remove(i);

                    saveMessages();

                    if (messages.size() == 0) {
                        loadMessages();
                    }

                    break;
                }
            }

        }

        return;
    }

    /**
     * Receives the parsed list, or null when loading failed. Unless the first loaded message has
     * the shown id, the shown message is captured in currentMsg before the list is replaced, so
     * its title can still be found. A null or empty result leaves only the default message. The
     * result is then saved and the title refreshed, and currentId is not changed.
     */
    public final void onMessagesLoaded(ArrayList loaded) {
        if (loaded != null
                && loaded.size() > 0
                && currentId.equalsIgnoreCase(((Msg) loaded.get(0))
                .getId())) {
        } else {
            currentMsg = findMessage(currentId);
        }

        if (loaded == null || loaded.size() == 0) {
            messages.clear();
            messages.add(createDefaultMsg());
        } else {
            messages = loaded;
        }

        saveMessages();

        refreshTitle();
    }

    /**
     * On any failure the file is deleted, so a later load falls back to the default message
     * instead of reading a partial file.
     */
    private synchronized void saveMessages() {
        try {
            FileOutputStream fileOut = new FileOutputStream(dataFile);
            ObjectOutputStream out = new ObjectOutputStream(
                    fileOut);
            int size = messages.size();
            out.writeInt(size);
            for (int i = 0; i < size; i++) {
                out.writeObject(messages.get(i));
            }

            out.close();
        } catch (Exception ex) {
            new File(dataFile).delete();
        }
    }

    /**
     * Appends the saved messages to the current list and shows the first one. A missing file or
     * any read failure clears the whole list, including entries that were already in it, and an
     * empty result becomes the default message.
     */
    public final void loadMessages() {
        try {
            FileInputStream fileIn = new FileInputStream(dataFile);
            ObjectInputStream in = new ObjectInputStream(
                    fileIn);
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                Msg msg = new Msg();
                msg = (Msg) in.readObject();
                messages.add(msg);
            }

            in.close();
        } catch (Exception ex) {
            messages.clear();
        }

        if (messages.size() == 0) {
            Msg msg = createDefaultMsg();
            messages.add(msg);
            currentId = msg.getId();
            refreshTitle();
        } else
        {
            currentId = ((Msg) messages.get(0)).getId();
            refreshTitle();
        }
    }

    public static final boolean isSupported() {
        return true;
    }

    /**
     * A release of the D-pad center key acts as a click, and the event still goes on to normal
     * dispatch.
     */
    public final boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                && event.getAction() == KeyEvent.ACTION_UP) {
            clickListener.onClick(this);
        }
        return super.dispatchKeyEvent(event);
    }

    public static BookShelfMsgView getInstance() {
        return instance;
    }

    /**
     * Title updates are posted only while the bookshelf activity is current; otherwise the shown
     * title stays as it is.
     */
    private void refreshTitle() {
        if (AppContext.getCurrentActivity() instanceof ActivityBookShelf) {
            AppContext.getHandler().post(new TitleRefresher(this));
        }
    }

    /**
     * Checks currentMsg first, so a message dropped by a reload can still be found by id. Matching
     * ignores case, and a null or empty id gives null.
     */
    public final Msg findMessage(String mid) {
        if (mid == null || mid.length() == 0) {
            return null;
        }

        if (currentMsg != null
                && currentMsg.getId().equalsIgnoreCase(mid)) {
            return currentMsg;
        }
        for (int i = 0; i < messages.size(); i++) {
            Msg msg = (Msg) messages.get(i);
            if (msg.getId().equalsIgnoreCase(mid)) {
                return msg;
            }
        }

        return null;
    }

    /**
     * Returns the message after mid, wrapping around: with ids [a,b,c], mid b gives c and mid c
     * gives a. An empty list gives null. The first message is returned when mid is null or empty,
     * matches currentMsg, or is not in the list.
     */
    public final Msg nextMessage(String mid) {
        if (messages.size() == 0) {
            return null;
        }

        if (currentMsg != null
                && currentMsg.getId().equalsIgnoreCase(mid)) {
            return (Msg) messages.get(0);
        }

        if (mid == null || mid.length() == 0) {
            return (Msg) messages.get(0);
        }

        int i;
        for (i = 0; i < messages.size(); i++) {
            Msg msg = (Msg) messages.get(i);
            if (msg.getId().equalsIgnoreCase(mid)) {
                break;
            }
        }

        // id not found in the list: start over from the first message
        if (i == messages.size()) {
            return (Msg) messages.get(0);
        }

        // For example, 3 messages with mid at index 2 give (2+1)%3 = 0, which is the first
        // message.
        int j = (i + 1) % messages.size();
        return (Msg) messages.get(j);
    }

    /**
     * Shows the current title now and schedules RefreshTask five seconds later. The pending task
     * is removed first, so repeated calls keep only one scheduled and do not speed up the
     * rotation.
     */
    public final void startRefresh() {
        refreshing = true;
        refreshTitle();

        if (AppContext.getCurrentActivity() instanceof ActivityBookShelf) {
            AppContext.getHandler().removeCallbacks(refreshTask);
            AppContext.getHandler().postDelayed(refreshTask, 5000L);
        }
    }

    /**
     * Clearing currentMsg means findMessage and nextMessage no longer prefer the captured message.
     */
    public final void showNextMessage() {
        Msg msg = nextMessage(currentId);
        if (msg != null) {
            currentId = msg.getId();
        } else {
            currentId = null;
        }

        currentMsg = null;
        refreshTitle();
    }


    /**
     * Setting refreshing to false stops RefreshTask from rescheduling itself. Removal reaches only
     * tasks posted to the given handler, and startRefresh posts to AppContext's handler. If a
     * captured message was on show, the next message is shown.
     */
    public final void stop(Handler handler) {
        refreshing = false;

        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
        if (currentMsg != null) {
            showNextMessage();
        }
    }

    /**
     * While true, HeadClickListener ignores clicks.
     */
    boolean paused;
    /**
     * Listener set on the whole view; dispatchKeyEvent also calls it directly for the D-pad center
     * key.
     */
    private OnClickListener clickListener = new HeadClickListener(this);
    boolean refreshing = false;
    Runnable refreshTask = new RefreshTask(this);
    public MsgResponseHandler parser = new MsgResponseHandler();
    /**
     * List of Msg that onMessagesLoaded replaces wholesale; loadMessages appends to it.
     */
    ArrayList messages;

    /**
     * A null or empty url opens the first online url with 0 and -1. Otherwise the url path is
     * appended to the fixed message host, and showFullOnline and backAction are each passed minus
     * one: backAction 3 is passed as 2, and 0 as -1.
     */
    public final void openMessage(Msg msg) {
        if (listener != null) {
        	if(msg.getUrl() == null || msg.getUrl().equalsIgnoreCase("")) {
        		listener.openUrl(UrlConfig.onlineUrls[0],  0,  -1);
        	}
        	else {
        		String url = "http://msg.bookapp.example" + msg.getUrl();
        		if(msg.getBackAction() == 0) {
        			listener.openUrl(url,  msg.getShowFullOnline() - 1,  -1);
        		} else {
        			listener.openUrl(url,  msg.getShowFullOnline() - 1,  msg.getBackAction() - 1);
        		}
        	}
        }
    }

    /**
     * Builds a new view and makes it the instance that getInstance returns; a later call replaces
     * it.
     */
    public static BookShelfMsgView create(Context context) {
        return instance = new BookShelfMsgView(context);
    }
}
