/*
 * Wraps a File as a list row and derives its kind, display name and extension from the file in
 * setFile. The type code drives the other checks: 0 is a folder, a positive code is a file and -1
 * is a label. Label rows get their type from outside setFile. Equality and hashing go by absolute
 * path, so two items for one file match and can be found in sets.
 */
package com.torbedor.iReader.bookshelf.item;

import java.io.File;

/**
 * A row of the local file lists: a folder, a book or image file, or (type -1) a section label
 * of the name order. name and label are the file name without its extension; a label row holds
 * its letter in both.
 */
public class BookItem2
{
    /** -1 label row, 0 folder, 2 chm, 3 html, 4 txt, 5 umd, 8 ebk2, 10 epub, 11 ebk3, 12 pdf, 1 other. */
    public int type;
    public File file;
    public String name;
    public String label;
    /** The extension as written in the file name, without the dot ("" for folders). */
    public String extension = "";
    /** The folder's number of entries. */
    public int childCount;
    /** Ticked in the list. */
    public boolean checked;

    public BookItem2(File file)
    {
        setFile(file);
    }

    public final void setFile(File file)
    {
        this.file = file;
        String fileName = file.getName();
        if (file.isDirectory())
        {
            type = 0;
            name = fileName;
            String[] children = file.list();
            // list() returns null on an I/O error, which is counted as an empty folder.
            childCount = children == null ? 0 : children.length;
        }
        else
        {
            // Splits at the last dot, and only when that dot is past the first character.
            // "Book.Name.TXT" gives name "Book.Name", extension "TXT" and type 4, because the
            // extension is lower-cased before the lookup. ".hidden" keeps its whole name, with no
            // extension and type 1.
            int dot = fileName.lastIndexOf('.');
            name = dot > 0 ? fileName.substring(0, dot) : fileName;
            extension = dot > 0 ? fileName.substring(dot + 1) : "";
            type = typeOf(extension.toLowerCase());
        }
        label = name;
    }

    private static int typeOf(String ext)
    {
        if (ext.equals("chm"))
            return 2;
        if (ext.equals("html") || ext.equals("htm"))
            return 3;
        if (ext.equals("txt"))
            return 4;
        if (ext.equals("umd"))
            return 5;
        if (ext.equals("ebk2"))
            return 8;
        if (ext.equals("epub"))
            return 10;
        if (ext.equals("ebk3"))
            return 11;
        if (ext.equals("pdf"))
            return 12;
        return 1;
    }

    public final String getPath()
    {
        return file.getAbsolutePath();
    }

    public final boolean isDirectory()
    {
        return type == 0;
    }

    public final boolean isFile()
    {
        return type > 0;
    }

    /** Label rows are left out of selections and counts. */
    public final boolean isExcluded()
    {
        return type == -1;
    }

    /** Files can be ticked; folders and labels cannot. */
    public final boolean isSelectable()
    {
        return isFile();
    }

    public final boolean isLocalFile()
    {
        return isFile() && file.isFile();
    }

    @Override
    public boolean equals(Object o)
    {
        // A label row never equals another item, even one with the same path; an item always
        // equals itself.
        return o == this || o instanceof BookItem2 && ((BookItem2) o).type != -1 && type != -1
                && ((BookItem2) o).getPath().equals(getPath());
    }

    @Override
    public int hashCode()
    {
        return getPath().hashCode();
    }
}
