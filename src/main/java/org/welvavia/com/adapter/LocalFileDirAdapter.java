package org.welvavia.com.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.welvavia.com.R;
import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.model.LocalDir;

/**
 * Left menu rows: the names of the folders that hold local videos. The chosen row is
 * highlighted; the first folder is shown first, so the first row starts chosen.
 */
public class LocalFileDirAdapter extends BaseAdapter {
    private List<LocalDir> mDirList;
    private int mSelected;

    /**
     * Does not notify. Keeps its own copy, so a scan filling the given list shows only after the next
     * setData. A null list (a new scan is running) also puts the choice back on the first row, which
     * the scan shows when it ends.
     */
    public void setData(List<LocalDir> list) {
        mDirList = list == null ? null : new ArrayList<LocalDir>(list);
        if (list == null) {
            mSelected = 0;
        }
    }

    public void setSelected(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDirList == null ? 0 : mDirList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDirList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(WelvaViaApplication.getContext(), R.layout.local_dir_item, null);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(mDirList.get(position).dirname);
        if (position == mSelected) {
            convertView.setBackgroundResource(R.drawable.local_list_item_selected);
        } else {
            convertView.setBackgroundDrawable(null);
        }
        return convertView;
    }
}
