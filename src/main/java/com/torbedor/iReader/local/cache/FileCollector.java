/*
 * Holds the book and image extension lists and a case-insensitive suffix test against them.
 */
package com.torbedor.iReader.local.cache;

/** The file extensions the local browsers list. */
public final class FileCollector
{
    public static final String[] bookExtensions = { "txt", "umd", "epub", "chm", "html", "htm", "pdf", "ebk2", "ebk3" };
    public static final String[] imageExtensions = { "jpg", "jpeg", "png", "bmp", "gif" };

    /** Whether the file name ends in one of the extensions, ignoring case. */
    public static boolean matches(String fileName, String[] extensions)
    {
        String lower = fileName.toLowerCase();
        for (String ext : extensions)
        {
            // The dot is added, so "a.TXT" matches txt but "atxt" does not.
            if (lower.endsWith("." + ext))
                return true;
        }
        return false;
    }
}
