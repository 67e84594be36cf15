/*
 * Builds the popup menus and button bars for the shelf, online, market and reading screens. Menu
 * builders return a MenuAdapter over a new list of MenuItem entries, each made of a resource
 * title, an icon and a numeric id. Bar builders return a plain List of ModuleEvent buttons
 * configured with type, background, text or drawable, and flags. Every call creates new objects,
 * and a few entries read stored state when they are built (the online image preference and the
 * reading screen direction), so a menu has to be rebuilt to show later changes.
 */
package com.torbedor.iReader.ui.extension.pop.gallery;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.bookshelf.manager.ModuleEvent;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.read.settings.SettingManager;

import java.util.ArrayList;
import java.util.List;

public final class MenuFactory {

    public static int lastPosition = 0;
    public static int lastOffset = 0;

    public static final Object[] shortSeqA = new Object[]{ 1,2 };
    public static final Object[] tripleSeqA = new Object[]{ 1,2,3 };
    public static final Object[] tripleSeqB = new Object[]{ 4,1,3 };
    public static final Object[] shortSeqB = new Object[]{ 1,2 };
    public static final Object[] tripleSeqC = new Object[]{ 3,1,2 };
    public static final Object[] shortSeqC = new Object[]{ 1,3 };
    public static final Object[] fullSeq = new Object[]{ 1,2,3,4,5,6 };
	
    // Fills the number into the template and parses the result as HTML
	public static final Spanned formatHtml(String format,int arg)
	{
		// String.format throws if the template's specifier cannot take an int. Both callers here
		// pass 0, so their labels start with 0 filled in.
		return Html.fromHtml(String.format(format, arg));
	}
	
	public static final MenuBaseAdapter createShelfMenu(Context context)
	{
        List items = new ArrayList();
        // Titles are resolved through AppContext.getString once, when the menu is built, and are
        // not looked up again while the adapter lives.
        MenuItem local = new MenuItem(AppContext.getString(R.string.dialog_menu_local), R.drawable.menu_bookshelf_local, 1);
        MenuItem manager = new MenuItem(AppContext.getString(R.string.dialog_menu_book_manager), R.drawable.menu_bookshelf_books_management, 9);
        MenuItem online = new MenuItem(AppContext.getString(R.string.dialog_menu_online), R.drawable.menu_bookshelf_check_the_serial, 6);
        MenuItem sort = new MenuItem(AppContext.getString(R.string.dialog_menu_sort), R.drawable.menu_bookshelf_arrangement, 2);
        MenuItem setting = new MenuItem(AppContext.getString(R.string.dialog_menu_setting), R.drawable.menu_bookshelf_set_up, 4);
        MenuItem feed = new MenuItem(AppContext.getString(R.string.dialog_menu_feed), R.drawable.menu_bookshelf_feedback, 3);
        MenuItem share = new MenuItem(AppContext.getString(R.string.dialog_menu_share), R.drawable.menu_bookshelf_share, 7);
        MenuItem about = new MenuItem(AppContext.getString(R.string.dialog_menu_about), R.drawable.menu_bookshelf_about, 8);
        // Insertion order is display order, and the id argument is independent of position: the
        // manager entry sits second but carries 9. Keep index and id apart when reordering or
        // adding entries.
        items.add(local);
        items.add(manager);
        items.add(online);
        items.add(sort);
        items.add(setting);
        items.add(feed);
        items.add(share);
        items.add(about);
        
       // Each call wraps a list of its own, so two adapters from this factory never share MenuItem
       // objects.
       return new MenuAdapter(items, context);
	}
	
	public static final List createShelfMoveBar()
	{
		List list = new ArrayList();

        ModuleEvent itemAll = new ModuleEvent();
        ModuleEvent itemRemove = new ModuleEvent();
        
        // The type values tell the two buttons apart within the bar; createShelfRemoveBar uses the
        // same pair, 3 for select-all and 1 for the action button.
        itemAll.type = 3;
        itemAll.backgroundRes = R.drawable.common_buttons_selector;
        itemAll.text = AppContext.getString(R.string.public_select_all);
        
        itemRemove.type = 1;
        itemRemove.backgroundRes = R.drawable.common_buttons_selector;
        // The move label is a Spanned from formatHtml, while the select-all label is a plain
        // String, so text receives both forms here.
        itemRemove.text = formatHtml(AppContext.getString(R.string.Classification_move),0);
        // Only the action button is flagged notifiable; select-all leaves the flag at its default.
        itemRemove.notifiable = true;

        list.add(itemAll);
        list.add(itemRemove);
        
        return list;
	}
	
	public static final MenuBaseAdapter createSortMenu(Context context)
	{
        List items = new ArrayList();
        // Ids 1 to 3 match list positions here, unlike in the shelf menu.
        MenuItem sortName = new MenuItem(AppContext.getString(R.string.dialog_menu_local_name), R.drawable.arrangement_a, 1);
        MenuItem sortDate = new MenuItem(AppContext.getString(R.string.dialog_menu_local_date), R.drawable.arrangement_time, 2);
        MenuItem sortSize = new MenuItem(AppContext.getString(R.string.dialog_menu_local_size), R.drawable.arrangement_size, 3);
        items.add(sortName);
        items.add(sortDate);
        items.add(sortSize);
        
       return new MenuAdapter(items, context);
	}
	
	public static final List createShelfRemoveBar()
	{
		List list = new ArrayList();

        // Same types and notifiable flag as the move bar, but with left and right selector
        // backgrounds and a plain resource string for the action label instead of HTML.
        ModuleEvent itemAll = new ModuleEvent();
        ModuleEvent itemRemove = new ModuleEvent();
        
        itemAll.type = 3;
        itemAll.backgroundRes = R.drawable.btn_left_selector;
        itemAll.text = AppContext.getString(R.string.public_select_all);
        
        itemRemove.type = 1;
        itemRemove.backgroundRes = R.drawable.btn_right_selector;
        itemRemove.text = AppContext.getString(R.string.public_remove);
        itemRemove.notifiable = true;

        list.add(itemAll);
        list.add(itemRemove);
        
        return list;
	}
	
	public static final MenuBaseAdapter createOnlineMenu(Context context)
	{
        List items = new ArrayList();
        // Ids 1 to 4 follow list order in this menu.
        MenuItem refresh = new MenuItem(AppContext.getString(R.string.dialog_menu_online_refresh), R.drawable.menu_online_refresh, 1);
        MenuItem updateLog = new MenuItem(AppContext.getString(R.string.dialog_menu_online_history), R.drawable.menu_online_history, 2);
        MenuItem pic = new MenuItem(AppContext.getString(R.string.dialog_menu_online_pic), R.drawable.menu_online_not_show_image, 3);
        MenuItem switchCache = new MenuItem(AppContext.getString(R.string.dialog_menu_online_use_book), R.drawable.menu_online_ask_for_book, 4);
        // The preference defaults to true when nothing is stored. Both icon and title given to the
        // pic constructor are replaced below in every case: true gives the not-show icon with the
        // no-pic title, and false gives the show icon with the pic title.
        boolean isShow = PreferenceStore.getInstance().getBoolean("OnlineShowImage", true);
        
        pic.iconRes = isShow ? R.drawable.menu_online_not_show_image : R.drawable.menu_online_show_image;
        pic.title = (isShow ? AppContext.getString(R.string.dialog_menu_online_no_pic) : AppContext.getString(R.string.dialog_menu_online_pic));
        
        items.add(refresh);
        items.add(updateLog);
        items.add(pic);
        items.add(switchCache);
        
        return new MenuAdapter(items, context);
	}
	
	public static final List createAddToShelfBar()
	{
		List list = new ArrayList();

        ModuleEvent itemAdd = new ModuleEvent();
        
        // A single button of type 4; like the move bar's label, its text runs through formatHtml
        // with 0.
        itemAdd.type = 4;
        itemAdd.backgroundRes = R.drawable.common_buttons_selector;
        itemAdd.text = formatHtml(AppContext.getString(R.string.file_add2shelf),0);
        itemAdd.notifiable = true;

        list.add(itemAdd);
        return list;
	}
	
	public static final MenuBaseAdapter createReadMenuA(Context context)
	{
        List items = new ArrayList();
        MenuItem chapter = new MenuItem(AppContext.getString(R.string.dialog_menu_read_contents), R.drawable.menu_item_directory, 1);
        MenuItem bright = new MenuItem(AppContext.getString(R.string.dialog_menu_read_brightness), R.drawable.menu_item_bright, 2);
        MenuItem zoom = new MenuItem(AppContext.getString(R.string.dialog_menu_read_zoom), R.drawable.html_zoom, 3);
        MenuItem drawing = new MenuItem(AppContext.getString(R.string.dialog_menu_read_drawingmark), R.drawable.brush_annotation, 4);
        MenuItem shareTextAndBook = new MenuItem(AppContext.getString(R.string.dialog_menu_read_share), R.drawable.menu_bookshelf_share, 5);
        MenuItem jump = new MenuItem(AppContext.getString(R.string.dialog_menu_read_jump), R.drawable.menu_item_progress, 6);
        // The icon and title passed here are always overwritten below from the read config; only
        // the id 9 carries through unchanged.
        MenuItem direction = new MenuItem(AppContext.getString(R.string.dialog_menu_read_screen_H), R.drawable.menu_item_horizontal_screen,9);
        MenuItem setting = new MenuItem(AppContext.getString(R.string.dialog_menu_read_setting), R.drawable.menu_bookshelf_set_up, 7);
        
        // The icon and title test the same field with opposite comparisons. Both pick the
        // horizontal pair when screenDirection is 0 and the vertical pair for any other value.
        // Change both together so they stay in step.
        direction.iconRes = (SettingManager.getInstance().getReadConfig().screenDirection != 0) ? R.drawable.menu_item_vertical_screen
                                                                                            : R.drawable.menu_item_horizontal_screen;
        direction.title = (SettingManager.getInstance().getReadConfig().screenDirection == 0) ? AppContext.getString(R.string.dialog_menu_read_screen_H)
                                                                                       : AppContext.getString(R.string.dialog_menu_read_screen_V);
        
        // Entries are built in one order and added in another. This add order (drawing, zoom,
        // brightness, share, contents, jump, direction, setting) is what the adapter shows, and
        // each entry keeps the id it was built with.
        items.add(drawing);
        items.add(zoom);
        items.add(bright);
        items.add(shareTextAndBook);
        items.add(chapter);
        items.add(jump);
        items.add(direction);
        items.add(setting);
        
        return new MenuAdapter(items, context);
	}
	
	public static final List createMarketBar()
	{
		List list = new ArrayList();

        // Both labels below are literal strings rather than resources, so they do not go through
        // AppContext.getString like the other bars' labels.
        ModuleEvent item1 = new ModuleEvent();
        ModuleEvent item2 = new ModuleEvent();
        
        item1.type = 1;
        item1.backgroundRes = R.drawable.menu_bg_selector;
        item1.text = "应用推荐";
        item1.drawableGravity = Gravity.TOP;
        // The first entry starts checked and the second unchecked, and both place their drawable
        // above the text.
        item1.checked = true;
        item1.drawableRes = R.drawable.market_recommend_button;

        item2.type = 2;
        item2.backgroundRes = R.drawable.menu_bg_selector;
        item2.text = "下载管理";
        item2.drawableGravity = Gravity.TOP;
        item2.checked = false;
        item2.drawableRes = R.drawable.market_download_manager;

        list.add(item1);
        list.add(item2);
        
        return list;
	}
	
	public static final MenuBaseAdapter createReadMenuB(Context context)
	{
        List items = new ArrayList();
        // Ids are not consistent across the reading menus. Brightness is 3 here but 2 in
        // createReadMenuA, while jump 6, direction 9 and setting 7 match.
        MenuItem font = new MenuItem(AppContext.getString(R.string.dialog_menu_read_font_Change), R.drawable.menu_item_font, 1);
        MenuItem mode = new MenuItem(AppContext.getString(R.string.dialog_menu_read_style), R.drawable.menu_item_mode, 2);
        MenuItem bright = new MenuItem(AppContext.getString(R.string.dialog_menu_read_bright), R.drawable.menu_item_bright, 3);
        MenuItem autoScroll = new MenuItem(AppContext.getString(R.string.dialog_menu_read_autoscroll), R.drawable.menu_item_startscroll, 4);
        MenuItem mark = new MenuItem(AppContext.getString(R.string.dialog_menu_read_mark), R.drawable.menu_item_directory, 5);
        MenuItem jump = new MenuItem(AppContext.getString(R.string.dialog_menu_read_jump), R.drawable.menu_item_progress, 6);
        MenuItem direction = new MenuItem(AppContext.getString(R.string.dialog_menu_read_screen_H), R.drawable.menu_item_horizontal_screen,9);
        MenuItem setting = new MenuItem(AppContext.getString(R.string.dialog_menu_read_setting), R.drawable.menu_bookshelf_set_up, 7);
        
        // The same screenDirection test as in createReadMenuA: 0 selects the horizontal icon and
        // title, and any other value selects the vertical pair.
        direction.iconRes = (SettingManager.getInstance().getReadConfig().screenDirection != 0) ? R.drawable.menu_item_vertical_screen
                                                                                            : R.drawable.menu_item_horizontal_screen;
        direction.title = (SettingManager.getInstance().getReadConfig().screenDirection == 0) ? AppContext.getString(R.string.dialog_menu_read_screen_H)
                                                                                       : AppContext.getString(R.string.dialog_menu_read_screen_V);
        
        // Unlike createReadMenuA, construction order and display order agree here.
        items.add(font);
        items.add(mode);
        items.add(bright);
        items.add(autoScroll);
        items.add(mark);
        items.add(jump);
        items.add(direction);
        items.add(setting);
        
        return new MenuAdapter(items, context);
	}
	
	public static final List createReadChapterBar()
	{
		List list = new ArrayList();

        ModuleEvent item1 = new ModuleEvent();
        ModuleEvent item2 = new ModuleEvent();
        ModuleEvent item3 = new ModuleEvent();
        
        // Three selectable entries with types 1 to 3 and icons placed above the text. Only the
        // first starts checked.
        item1.type = 1;
        item1.backgroundRes = R.drawable.menu_bg_selector;
        item1.text = AppContext.getString(R.string.read_chap);
        item1.drawableGravity = Gravity.TOP;
        item1.checked = true;
        item1.drawableRes = R.drawable.menu_item_directory;

        item2.type = 2;
        item2.backgroundRes = R.drawable.menu_bg_selector;
        item2.text =  AppContext.getString(R.string.read_mark);
        item2.drawableGravity = Gravity.TOP;
        item2.checked = false;
        item2.drawableRes = R.drawable.menu_item_bookmark;

        item3.type = 3;
        item3.backgroundRes = R.drawable.menu_bg_selector;
        item3.text = AppContext.getString(R.string.read_bz);
        item3.drawableGravity = Gravity.TOP;
        item3.checked = false;
        item3.drawableRes = R.drawable.menu_read_interface_directory;

        list.add(item1);
        list.add(item2);
        list.add(item3);
        
        return list;
	}
	
	public static final MenuBaseAdapter createReadMenuC(Context context)
	{
        List items = new ArrayList();
        // Home, previous, next and zoom use ids 10 to 13, so zoom is 13 here where createReadMenuA
        // uses 3. Contents 5 and brightness 3 match createReadMenuB.
        MenuItem home = new MenuItem(AppContext.getString(R.string.dialog_menu_read_home), R.drawable.html_home, 10);
        MenuItem pre = new MenuItem(AppContext.getString(R.string.dialog_menu_read_pre), R.drawable.html_pre, 11);
        MenuItem next = new MenuItem(AppContext.getString(R.string.dialog_menu_read_next), R.drawable.html_next, 12);
        MenuItem zoom = new MenuItem(AppContext.getString(R.string.dialog_menu_read_zoom), R.drawable.html_zoom, 13);
        MenuItem chapter = new MenuItem(AppContext.getString(R.string.dialog_menu_read_mark_chm), R.drawable.menu_item_directory, 5);
        MenuItem bright = new MenuItem(AppContext.getString(R.string.dialog_menu_read_bright), R.drawable.menu_item_bright, 3);
        MenuItem direction = new MenuItem(AppContext.getString(R.string.dialog_menu_read_screen_H), R.drawable.menu_item_horizontal_screen,9);
        MenuItem setting = new MenuItem(AppContext.getString(R.string.dialog_menu_read_setting), R.drawable.menu_bookshelf_set_up, 7);
        
        // Both lookups read screenDirection separately when the menu is built, so the entry
        // reflects the setting only at that moment.
        direction.iconRes = (SettingManager.getInstance().getReadConfig().screenDirection != 0) ? R.drawable.menu_item_vertical_screen
                                                                                            : R.drawable.menu_item_horizontal_screen;
        direction.title = (SettingManager.getInstance().getReadConfig().screenDirection == 0) ? AppContext.getString(R.string.dialog_menu_read_screen_H)
                                                                                       : AppContext.getString(R.string.dialog_menu_read_screen_V);
        
        items.add(home);
        items.add(pre);
        items.add(next);
        items.add(zoom);
        items.add(chapter);
        items.add(bright);
        items.add(direction);
        items.add(setting);
        
        return new MenuAdapter(items, context);
	}
	
	public static List createPdfBrushBar()
	{
		List list = new ArrayList();

        ModuleEvent item1 = new ModuleEvent();
        ModuleEvent item2 = new ModuleEvent();
        ModuleEvent item3 = new ModuleEvent();
        ModuleEvent item4 = new ModuleEvent();
        
        // Icon-only buttons: no text or checked state is set, every drawable is centered, and
        // types 1 to 4 follow list order.
        item1.type = 1;
        item1.drawableRes = R.drawable.pdf_eraser;
        item1.backgroundRes = R.drawable.menu_bg_selector;
        item1.drawableGravity = Gravity.CENTER;
        
        item2.type = 2;
        item2.drawableRes = R.drawable.brush_palette;
        item2.backgroundRes = R.drawable.menu_bg_selector;
        item2.drawableGravity = Gravity.CENTER;
        
        
        item3.type = 3;
        item3.drawableRes = R.drawable.brush_thickness;
        item3.backgroundRes = R.drawable.menu_bg_selector;
        item3.drawableGravity = Gravity.CENTER;

        // Assigning drawableRes before type has no effect on the result, since each field is set
        // independently.
        item4.drawableRes = R.drawable.delete_brush;
        item4.type = 4;
        item4.backgroundRes = R.drawable.menu_bg_selector;        
        item4.drawableGravity = Gravity.CENTER;
        
        list.add(item1);
        list.add(item2);
        list.add(item3);
        list.add(item4);
        return list;
	}
}
