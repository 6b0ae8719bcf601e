/*
 * Backs a list of search-key strings, where each row's title shows the string at that position.
 * setData swaps the list without notifying, so the caller refreshes the view afterwards.
 */
package org.welvavia.com.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.welvavia.com.R;
import org.welvavia.com.WelvaViaApplication;

/**
 * Rows of past search keys, newest first as the caller orders them.
 */
public class SearchKeyAdapter extends BaseAdapter {
    private List<String> mKeyList;

    /**
     * Does not notify.
     */
    public void setData(List<String> list) {
        mKeyList = list;
    }

    @Override
    public int getCount() {
        // A null list means no rows.
        return mKeyList == null ? 0 : mKeyList.size();
    }

    @Override
    public Object getItem(int position) {
        return mKeyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused as they are, and only the title text is reset on each bind.
            convertView = View.inflate(WelvaViaApplication.getContext(), R.layout.search_key_item, null);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(mKeyList.get(position));
        return convertView;
    }
}
