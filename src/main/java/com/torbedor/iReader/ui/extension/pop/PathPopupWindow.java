/*
 * Lists folder nodes top-down, indents each row by its depth relative to a start level, and sends
 * the chosen node to a PathSelectListener.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.util.DisplayUtil;

import java.util.ArrayList;

/**
 * The folders from the storage down to the one being browsed, one row each, indented by depth;
 * choosing one tells the listener.
 */
public final class PathPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private final Application app;
    /**
     * Index 0 is the topmost folder, because addNode inserts at the front.
     */
    private final ArrayList nodes = new ArrayList();
    private final ListView listView;
    private final NodeAdapter adapter = new NodeAdapter();
    private PathSelectListener listener;
    private int startLevel;

    public PathPopupWindow(View content, Application app, boolean isLoading) {
        // The final true makes the window focusable, so it receives key events such as back.
        super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.app = app;
        setOutsideTouchable(true);
        listView = (ListView) content.findViewById(R.id.path_tree_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /** Nodes come from the current folder upwards; the list shows them from the top down. */
    public void addNode(PathNode node) {
        // Adding the current folder, then its parent, then the root gives the list root, parent,
        // current. The adapter is not notified, so call refresh or setStartLevel afterwards.
        nodes.add(0, node);
    }

    public void setOnPathSelectListener(PathSelectListener listener) {
        this.listener = listener;
    }

    /** The depth of the top row, from which the rows are indented. */
    public void setStartLevel(int level) {
        startLevel = level;
        // The indents depend on startLevel, so the visible rows are redrawn.
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (listener != null) {
            // A list position is the index into nodes, because the adapter shows them in that
            // order.
            listener.onPathSelected((PathNode) nodes.get(position));
        }
    }

    private final class NodeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return nodes.size();
        }

        @Override
        public Object getItem(int position) {
            return nodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView; otherwise a new one is built on
            // the application context.
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(app);
            PathNode node = (PathNode) nodes.get(position);
            int pad = DisplayUtil.dipToPixel(app, 8);
            // Example: if 8dp is 16px, a node at level 3 with startLevel 1 gets a left padding of
            // 16 + 2*16*2 = 80px, and the top node gets 16px.
            text.setPadding(pad + (node.level - startLevel) * pad * 2, pad, pad, pad);
            text.setText(node.name);
            return text;
        }
    }
}
