/*
 * Within each group, shorter files come first. The long difference is reduced to its sign rather
 * than cast to int, because the cast could overflow and flip the order for very large files.
 */
package com.torbedor.iReader.bookshelf.item;

import java.util.Comparator;

/** Folders first, then files, each smallest first. */
public final class SortBySize implements Comparator
{
    @Override
    public int compare(Object a, Object b)
    {
        BookItem2 x = (BookItem2) a;
        BookItem2 y = (BookItem2) b;
        if (x.isDirectory() != y.isDirectory())
            return x.isDirectory() ? -1 : 1;
        long d = x.file.length() - y.file.length();
        return d > 0 ? 1 : d < 0 ? -1 : 0;
    }
}
