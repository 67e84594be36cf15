/*
 * Feeds a search popup's result list. Results arrive one at a time through addResult and are shown
 * as rows whose text is wrapped in "..." and handed to a SearchTextView together with the popup's
 * current keyword. clearResults drops them all at once. addResult and getItem share the object's
 * lock.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.read.search.SearchResult;
import com.torbedor.iReader.ui.extension.view.SearchTextView;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultAdapter extends BaseAdapter {
    final PopSearch2 search;
    private List results;

    public SearchResultAdapter(PopSearch2 search, List results) {
        super();
        this.search = search;
        this.results = results;
    }

    public final List getResults() {
        return this.results;
    }

    /**
     * Creates the list on first use, so adding after clearResults, or after constructing with
     * null, starts a fresh list.
     */
    public final synchronized void addResult(SearchResult result) {
        if (this.results == null) {
            this.results = new ArrayList();
        }
        this.results.add(result);
    }

    /**
     * Dropping the list makes getCount report 0 until the next addResult.
     */
    public final void clearResults() {
        this.results = null;
    }

    @Override
    public final int getCount() {
        return this.results == null ? 0 : this.results.size();
    }

    @Override
    public final synchronized Object getItem(int position) {
        Object result = null;
        int count = getCount();
        // Since count is results.size(), the size check always passes; positions at or past the
        // count return null instead of reaching the list.
        if (this.results != null && this.results.size() <= count && position < count) {
            result = (SearchResult) this.results.get(position);
        }
        return result;
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    /**
     * The SearchTextView is stored as the row's tag so a recycled row skips findViewById. When the
     * item is null, the given convertView is returned untouched.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SearchResult result = (SearchResult) getItem(position);
        if (result != null) {
            SearchTextView searchTextView;
            if (convertView == null) {
                convertView = this.search.inflater.inflate(R.layout.pop_read_search_list_item, null);
                searchTextView = (SearchTextView) convertView.findViewById(R.id.search_content_id);
            } else {
                searchTextView = (SearchTextView) convertView.getTag();
            }
            searchTextView.setSearchKeyWords("..." + result.content + "...", this.search.keyword);
            convertView.setTag(searchTextView);
        }
        return convertView;
    }
}
