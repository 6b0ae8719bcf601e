/*
 * Feeds a list view with category rows. getView inflates or reuses a row with a title and a
 * preview image, fills it from the category at that position, and starts its picture through the
 * shared ImageFetcher. Only the row whose position equals the selected index gets the highlight
 * background. setSelected redraws the list, but setData does not, so notifyDataSetChanged is
 * needed after it for a new list to show.
 */
package org.welvavia.com.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.welvavia.com.R;
import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.image.ImageFetcher;
import org.welvavia.com.model.Category;

/**
 * Right menu rows: each category's picture and name. The chosen row is highlighted; the first
 * row is chosen until setSelected says otherwise, as the first category is shown first.
 */
public class CategoryDirAdapter extends BaseAdapter {
    private List<Category> mCategoryList;
    private ImageFetcher mImageFetcher;
    /**
     * The selection is compared by position only and is not reset by setData. A new list shorter
     * than this index leaves no row highlighted.
     */
    private int mSelected;

    public CategoryDirAdapter(ImageFetcher imageFetcher) {
        mImageFetcher = imageFetcher;
    }

    /**
     * Does not notify.
     */
    public void setData(List<Category> list) {
        mCategoryList = list;
    }

    public void setSelected(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view can be attached before any data arrives.
        return mCategoryList == null ? 0 : mCategoryList.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no null check here, so this may only be called while a list is set and the
        // position is in range.
        return mCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // On reuse, the holder stored as the tag saves the findViewById lookups on recycled rows.
        if (convertView == null) {
            convertView = View.inflate(WelvaViaApplication.getContext(), R.layout.category_dir_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
            viewHolder.mPreview = (ImageView) convertView.findViewById(R.id.preview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mTitle.setText(mCategoryList.get(position).categoryName);
        // A load starts on every bind, recycled rows included. ImageFetcher keeps the latest
        // address for each view, so an older pending load for this view won't draw over it.
        mImageFetcher.loadImage(mCategoryList.get(position).pic, viewHolder.mPreview);
        if (position == mSelected) {
            convertView.setBackgroundResource(R.drawable.local_list_item_selected);
        } else {
            // The background must be cleared because a recycled view may still carry the highlight
            // from the row it showed before.
            convertView.setBackgroundDrawable(null);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView mTitle;
        public ImageView mPreview;
    }
}
