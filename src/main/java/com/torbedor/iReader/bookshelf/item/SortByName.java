/*
 * Puts every folder before every file. Within each group compareToIgnoreCase orders by name, so
 * "apple" comes before "Banana".
 */
package com.torbedor.iReader.bookshelf.item;

import java.util.Comparator;

/** Folders first, then files, each by name ignoring case. */
public final class SortByName implements Comparator
{
    @Override
    public int compare(Object a, Object b)
    {
        BookItem2 x = (BookItem2) a;
        BookItem2 y = (BookItem2) b;
        if (x.isDirectory() != y.isDirectory())
            return x.isDirectory() ? -1 : 1;
        return x.name.compareToIgnoreCase(y.name);
    }
}
