/*
 * Runs in the background and imports the checked entries of a BookItem2 list into the library,
 * reporting through a Handler. It first sends 809 with a hint text, then imports each checked item
 * through one BookOpener and counts the successful imports in the inherited count field. Unless
 * cancelled, it finishes with 805 carrying that count, which ActivityLocalBase shows as a toast.
 */
package com.torbedor.iReader.local.task;

import android.os.Handler;
import android.os.Message;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.local.cache.BookOpener;

import java.util.ArrayList;

/**
 * 向书库添加选中的图书文件任务
 * 
 */
public final class AddBooksTask extends BaseBookTask
{
    public AddBooksTask(ArrayList files, Handler handler)
    {
        super(handler);
        this.books = files;
    }

    @Override
    public final void run()
    {
        // arg1 is not 1, so ActivityLocalBase shows its loading dialog with the text in obj
        // instead of the search dialog.
        Message msg = handler.obtainMessage();
        msg.arg1 = 5;
        msg.obj = AppContext.getContext().getString(R.string.tip_add_book);
        msg.what = 809;
        handler.sendMessage(msg);

        BookItem2 file;
        BookOpener importer = new BookOpener();
        boolean success;

        if (books != null && books.size() > 0)
        {
            int total = books.size();
            // The cancel flag is checked before each item, so a cancel stops before the next
            // import, not during one.
            for (int i = 0; i < total; i++)
            {
                // 是否被取消？
                if (cancelled)
                {
                    break;
                }

                file = (BookItem2) books.get(i);
                if (file != null && file.checked)
                {
                    // Null and unchecked entries are skipped; only imports that return true are
                    // counted.
                    success = importer.openOrImportBook(file, false);
                    if (success)
                    {
                        count += 1;
                    }
                }
            }
        }

        // 被取消时，不发送统计消息
        if (!cancelled)
        {
            msg = handler.obtainMessage();
            msg.what = 805;
            msg.arg1 = count;
            handler.sendMessage(msg);
        }
    }
}
