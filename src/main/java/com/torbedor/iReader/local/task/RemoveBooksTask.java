/*
 * Runs in the background and removes the checked local-file entries both from the library database
 * and from the given list, which ActivityLocalBase passes as its adapter's own item list. Each
 * removal bumps the inherited count and sends 810 so the list view refreshes. When it is done it
 * re-sorts the list and sends 806; the activity then lowers its selection count by count. Files on
 * disk are not deleted by this task.
 */
package com.torbedor.iReader.local.task;

import android.os.Handler;
import android.os.Message;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.local.cache.BookSorter;
import com.torbedor.iReader.local.cache.BookValidator;

import java.util.ArrayList;

/**
 * 批量删除选中图书任务
 * 
 * 
 */
public final class RemoveBooksTask extends BaseBookTask
{
    /**
     * 图书有效性验证
     */
    private BookValidator checker;

    /**
     * 构造函数
     * 
     * @param files
     *            选中的路径列表
     * @param handler
     *            提示消息发送对象
     */
    public RemoveBooksTask(ArrayList files, Handler handler)
    {
        super(handler);

        this.books = files;
        // Decides per entry whether its file may be removed.
        this.checker = new BookValidator();
    }

    @Override
    public final void run()
    {
        // The 809 hint is sent only for a non-empty list, but the re-sort and the 806 message
        // follow in every case, including a cancel.
        if (books != null && books.size() > 0)
        {
            // 提示正在删除
            Message msg = handler.obtainMessage();
            msg.arg1 = 5;
            msg.obj = AppContext.getContext().getString(R.string.tip_hint_book_del);
            msg.what = 809;
            handler.sendMessage(msg);

            BookDatabase store = BookDatabase.getInstance();

            BookItem2 book;

            // 逐个删除书籍
            for (int i = 0; i < books.size();)
            {
                // 是否被中止？
                if (cancelled)
                {
                    break;
                }

                // The index advances only when nothing was removed, because remove(i) shifts the
                // next entry into slot i. For example, with [A checked, B, C checked], A is
                // removed and B moves to 0, B is skipped so i becomes 1, C is removed, and the
                // size of 1 ends the loop.
                book = (BookItem2) books.get(i);
                if (book.isLocalFile() && book.checked)
                {
                    // Clears a still-queued refresh so pending 810 messages do not pile up between
                    // removals.
                    handler.removeMessages(810);

                    // 检查是否可删除
                    if (checker.canDelete(book.file))
                    {
                        // 从数据库删除
                        store.deleteBookByPath(book.getPath());

                        // 从列表中删除
                        books.remove(i);
                        count += 1;

                        handler.sendEmptyMessage(810);
                    }
                    else
                    {
                        i = i + 1;
                    }
                }
                else
                {
                    i = i + 1;
                }
            }
        }

        // 重新排序
        BookSorter.prepare();
        // Re-sorts the list by the sort mode after the removals; ActivityLocalBase handles the 806
        // that follows by updating the adapter.
        BookSorter.sort(books, sortMode);

        // 发送通知
        handler.sendEmptyMessage(806);
    }
}
