/*
 * Drops excluded items and, for mode 1, regroups the rest under label rows in a fixed order. Each
 * group keeps the items' incoming order, so any ordering inside a group must already be done by
 * the caller. prepare builds the label order once, and labelOf maps an item to its key in that
 * order.
 */
package com.torbedor.iReader.local.cache;

import com.torbedor.iReader.bookshelf.item.BookItem2;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Puts the label rows (type -1) into a list: in name order (mode 1) each group - folders, A to
 * Z, '#' - gets a label row before it; in any other order the label rows are taken out. The list
 * is changed in place and handed back.
 */
public final class BookSorter
{
    public static final String FOLDER_LABEL = "\u6587\u4ef6\u5939";

    /** The labels of the name order, in order. */
    private static ArrayList labels;

    /** Makes the label order once. */
    public static synchronized void prepare()
    {
        if (labels == null)
        {
            ArrayList list = new ArrayList();
            list.add(FOLDER_LABEL);
            for (char c = 'A'; c <= 'Z'; c++)
                list.add(String.valueOf(c));
            list.add("#");
            labels = list;
        }
    }

    /** The group of an item: folders, its first letter, or '#'. */
    public static String labelOf(BookItem2 item)
    {
        if (item.isDirectory())
            return FOLDER_LABEL;
        // An empty name, a digit or any letter outside A to Z falls into '#'; a name starting with
        // 'b' goes under B.
        char c = item.name.length() == 0 ? '#' : Character.toUpperCase(item.name.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    public static ArrayList sort(ArrayList items, int mode)
    {
        if (items == null)
            return null;
        ArrayList files = new ArrayList();
        for (Object o : items)
        {
            if (!((BookItem2) o).isExcluded())
                files.add(o);
        }
        // The caller's own list is emptied and refilled, so every reference to it sees the result.
        items.clear();
        if (mode != 1)
        {
            items.addAll(files);
            return items;
        }
        prepare();
        // A LinkedHashMap keeps the labels' insertion order, so folders come out first and '#'
        // last.
        Map groups = new LinkedHashMap();
        for (Object label : labels)
            groups.put(label, new ArrayList());
        for (Object o : files)
            ((ArrayList) groups.get(labelOf((BookItem2) o))).add(o);
        for (Object entry : groups.entrySet())
        {
            ArrayList group = (ArrayList) ((Map.Entry) entry).getValue();
            // An empty group gets no label row.
            if (group.isEmpty())
                continue;
            String label = (String) ((Map.Entry) entry).getKey();
            // The label row is a BookItem2 over a File named after the label, marked with type -1.
            BookItem2 row = new BookItem2(new File(label));
            row.type = -1;
            row.name = label;
            row.label = label;
            items.add(row);
            items.addAll(group);
        }
        return items;
    }
}
