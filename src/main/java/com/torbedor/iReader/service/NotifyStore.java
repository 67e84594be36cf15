/*
 * Singleton that keeps the notification items and drives the notification service's periodic
 * check. The items are loaded lazily from notify.data on first access and the whole file is
 * rewritten after every change. start creates the NotifyService once and posts this runnable on
 * the app handler. run checks and then reposts itself until release removes the callback and drops
 * both the service and the cached list. Every public item method is synchronized on the store, so
 * the list is only touched under that lock.
 */
package com.torbedor.iReader.service;

import android.app.NotificationManager;
import android.content.Context;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.database.PreferenceStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;

/**
 * The fetched notification items (kept in notify.data beside msg.data) and the periodic check of
 * the notification service while the app runs.
 */
public final class NotifyStore implements Runnable {
    /** How often the service checks; it shows items at most once an hour itself. */
    static final long CHECK_INTERVAL = 10 * 60 * 1000;
    private static NotifyStore instance;
    private LinkedList<NotifyItem> items;
    private NotifyService service;

    public static synchronized NotifyStore getInstance() {
        if (instance == null) {
            instance = new NotifyStore();
        }
        return instance;
    }

    /** Starts the service and its periodic check, once. */
    public synchronized void start(Context context) {
        if (service == null) {
            service = new NotifyService(context);
            service.setNotificationManager((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            // Posted rather than called, so the first check runs on the handler's thread after
            // start returns.
            AppContext.getHandler().post(this);
        }
    }

    /** Stops the periodic check; the items are read again from their file at the next start. */
    public synchronized void release(Context context) {
        // Cancels a pending postDelayed. Because service becomes null, a later start builds a new
        // one.
        AppContext.getHandler().removeCallbacks(this);
        service = null;
        items = null;
    }

    @Override
    public void run() {
        // Read once into a local because release may clear service; a null stops the chain of
        // reposts.
        NotifyService s = service;
        if (s != null) {
            s.periodicCheck();
            // Reposted after each check, so consecutive checks are CHECK_INTERVAL (10 minutes)
            // apart, counted from the end of one check.
            AppContext.getHandler().postDelayed(this, CHECK_INTERVAL);
        }
    }

    /** Whether the server lets notifications be shown (its "enable" flag). */
    public boolean isEnabled() {
        // Defaults to enabled until a reply has stored the flag.
        return PreferenceStore.getInstance().getBoolean("Notify.enabled", true);
    }

    /** The days between two requests the server asks for; 0 to ask daily. */
    public int getRequestCount() {
        // Defaults to 0 until a reply has stored the interval.
        return PreferenceStore.getInstance().getInt("Notify.requestCount", 0);
    }

    public synchronized LinkedList loadItems() {
        // Returns a copy, so callers can iterate or change it without touching the stored list.
        return new LinkedList<NotifyItem>(getItems());
    }

    public synchronized void removeItems(LinkedList list) {
        // NotifyItem does not override equals, so removeAll matches by identity. Only the very
        // objects handed out since the list was last loaded are removed.
        getItems().removeAll(list);
        save();
    }

    /**
     * Returns the first match in list order, or null when no item has that type.
     */
    public synchronized NotifyItem getItemByType(int type) {
        for (NotifyItem item : getItems()) {
            if (item.type == type) {
                return item;
            }
        }
        return null;
    }

    /** Puts the item in place of the stored one of that type. */
    public synchronized void saveItem(int type, NotifyItem item) {
        NotifyItem old = getItemByType(type);
        // Only the first item of the type is replaced; any other items of that type added by
        // addItems stay.
        if (old != null) {
            getItems().remove(old);
        }
        getItems().add(item);
        save();
    }

    /** Adds fetched items. */
    synchronized void addItems(LinkedList<NotifyItem> list) {
        // Appended as given; items already stored are kept.
        getItems().addAll(list);
        save();
    }

    private LinkedList<NotifyItem> getItems() {
        if (items == null) {
            items = new LinkedList<NotifyItem>();
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(getDataFile()));
                // The file format is an int count followed by that many serialized NotifyItem
                // objects, which is what save writes.
                int size = in.readInt();
                for (int i = 0; i < size; i++) {
                    items.add((NotifyItem) in.readObject());
                }
                in.close();
            } catch (Exception e) {
                // A missing or unreadable file leaves an empty list rather than a partly read one.
                items.clear();
            }
        }
        return items;
    }

    private void save() {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getDataFile()));
            // Uses the field directly; every caller has already gone through getItems, so it is
            // loaded.
            out.writeInt(items.size());
            for (NotifyItem item : items) {
                out.writeObject(item);
            }
            out.close();
        } catch (Exception e) {
            // If writing fails the file is deleted, so the next load starts from an empty list.
            new java.io.File(getDataFile()).delete();
        }
    }

    private static String getDataFile() {
        return AppPaths.getDataDir() + "notify.data";
    }
}
