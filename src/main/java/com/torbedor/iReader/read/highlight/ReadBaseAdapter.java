/*
 * Base for the reading popup's list adapters. It holds the context, the inflater, an optional item
 * list and a byte type code, -1 until a subclass sets it, which the callbacks and the controller
 * use to pick menus and jump handling.
 */
package com.torbedor.iReader.read.highlight;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ReadBaseAdapter extends BaseAdapter
{
    protected Context context;
    protected ArrayList items;
    protected LayoutInflater inflater;
    protected byte           mType = -1;

    public abstract void remove(Object object);

    public abstract void clear();

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they shift when rows are inserted or removed.
        return position;
    }

    public final byte getType()
    {
        return mType;
    }

    public final void setType(byte type)
    {
        mType = type;
    }
}
