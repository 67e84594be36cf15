/*
 * A plain value holder for one side-bar entry. The constructor sets five fields, and extra stays
 * null until something assigns it.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

/**
 * An entry of the side bar: its title, the address it opens, its icon and the "new" badge icon.
 */
public class SlideItem {
    public String title;
    public String url;
    public String icon;
    public String introduce;
    public String badgeIcon;
    public String extra;

    public SlideItem(String title, String url, String icon, String introduce, String badgeIcon) {
        this.title = title;
        this.url = url;
        this.icon = icon;
        this.introduce = introduce;
        this.badgeIcon = badgeIcon;
    }
}
