/*
 * A plain data record for one recommended book: the names and download addresses of its file and
 * cover, its download settings and a status code.
 */
package com.torbedor.iReader.Recommend;

/**
 * A recommended book: its name, file and cover in the package or where it is downloaded from, and
 * its status (0 to add, 1 file missing, 2 already in the book folder, 3 already on the shelf).
 */
public class RecommendBook {
    public String bookName;
    public String fileName;
    public String imageName;
    public String downloadUrl;
    public String imageUrl;
    public int downloadMode;
    public int startChapter;
    public int status;
}
