/*
 * A plain data record for one start-up recommendation: how it is shown, its image and expiry date,
 * its texts, its action type with a skip address, and the recommended books.
 */
package com.torbedor.iReader.Recommend;

import java.util.ArrayList;
import java.util.Date;

/**
 * The start-up recommendation read from the package's json.txt: how it is shown (1 full image and
 * message, 2 cover and book), until when, and what OK does (1 add the bundled books, 2 download
 * the books, 3 open the page skipUrl).
 */
public class RecommendInfo {
    public int showType;
    public String imageName;
    public String imagePath;
    public Date expireDate;
    public String imageUrl;
    public String title;
    public String subtitle;
    public String content;
    public int actionType;
    public String skipUrl;
    public ArrayList<RecommendBook> books;
}
