/*
 * Offers scan choices as PathNode rows, one for all file types and one for each extension, and
 * passes the chosen extensions to a LocalActionListener's startScan.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.local.cache.FileCollector;
import com.torbedor.iReader.local.cache.LocalActionListener;

import java.util.ArrayList;

/**
 * The scan choices of a local browser: all its kinds of files, or one kind. The image browser
 * (isLoading) scans for pictures, the book browser for books. A choice starts the scan.
 */
public final class ScanPopup extends PopupWindow implements AdapterView.OnItemClickListener {
    final LayoutInflater inflater;
    /**
     * Index 0 is always the "all" row with level 0; the extension at array index i is row i+1 with
     * level i+1.
     */
    private final ArrayList items = new ArrayList();
    private final String[] extensions;
    private LocalActionListener listener;

    public ScanPopup(View content, boolean isLoading) {
        // The final true makes the window focusable, so it receives the back key.
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        inflater = LayoutInflater.from(content.getContext());
        // isLoading picks the extension list, and the same list backs the rows and the "all"
        // choice.
        extensions = isLoading ? FileCollector.imageExtensions : FileCollector.bookExtensions;
        PathNode all = new PathNode();
        all.name = content.getContext().getString(R.string.file_scan_all);
        // The "all" row has no file pattern; its path is just its label.
        all.path = all.name;
        items.add(all);
        for (int i = 0; i < extensions.length; i++) {
            PathNode node = new PathNode();
            node.name = extensions[i];
            // Example: the extension "pdf" gets the path "*.pdf" and level 1 when it comes first.
            node.path = "*." + extensions[i];
            node.level = i + 1;
            items.add(node);
        }
        ListView list = (ListView) content.findViewById(R.id.file_scan_list);
        list.setAdapter(new FileScanAdapter(this, items));
        list.setOnItemClickListener(this);
    }

    public void setPathSelectListener(LocalActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The window closes before the scan starts, even when no listener is set.
        dismiss();
        if (listener != null) {
            PathNode node = (PathNode) items.get(position);
            // Level 0 marks the "all" row, which scans every extension; any other row scans a
            // one-element array holding its own extension.
            listener.startScan(node.level == 0 ? extensions : new String[] { node.name });
        }
    }
}
