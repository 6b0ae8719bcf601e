/*
 * Shows the user's favourites in a grid, copied once from the DataController favourite map when
 * the adapter is built. Each cell has a title, a preview image and a delete button whose
 * visibility follows a toggled delete mode. The button's tag carries its Favor so a click handler
 * outside this class can tell which entry to drop, and deleteFavor then removes that entry from
 * the local copy and redraws.
 */
package org.welvavia.com.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.welvavia.com.R;
import org.welvavia.com.image.ImageFetcher;
import org.welvavia.com.model.Favor;
import org.welvavia.com.player.DataController;

public class FavorAdapter extends BaseAdapter {

    private List<Favor> mFavorList;

    private ImageFetcher mImageFetcher;
    private boolean isDelete;
    private Activity mActivity;

    public FavorAdapter(ImageFetcher imageFetcher, Activity activity) {
        // When the map is null or empty nothing is assigned, not even the fetcher and activity,
        // and the adapter stays at zero items.
        if (DataController.getInstance().getFavorMap() != null && DataController.getInstance().getFavorMap().size() != 0) {
            mImageFetcher = imageFetcher;
            mActivity = activity;
            // The list is a snapshot of the map's values in the map's iteration order; later
            // changes to the map do not reach it.
            mFavorList = new ArrayList<Favor>(DataController.getInstance().getFavorMap().values());
        }
    }

    @Override
    public int getCount() {
        return mFavorList == null ? 0 : mFavorList.size();
    }

    public void setFlags() {
        // Each call flips delete mode and redraws every cell.
        isDelete = !isDelete;
        notifyDataSetChanged();
    }

    public void deleteFavor(Favor favor) {
        // Only the local list changes; the DataController map is left as it is.
        if (mFavorList != null && mFavorList.size() != 0 && mFavorList.indexOf(favor) > -1) {
            mFavorList.remove(favor);
            notifyDataSetChanged();
        }
    }

    public boolean getFlags() {
        return isDelete;
    }

    @Override
    public Object getItem(int position) {
        return mFavorList != null && mFavorList.size() > position ? mFavorList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.favor_gridview_item, null);
            mViewHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
            mViewHolder.mPreview = (ImageView) convertView.findViewById(R.id.preview);
            mViewHolder.mBtnDelete = (TextView) convertView.findViewById(R.id.btn_delete);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.mBtnDelete.setVisibility(isDelete ? View.VISIBLE : View.GONE);
        mViewHolder.mBtnDelete.setTag(mFavorList.get(position));
        // The holder is tagged on every bind, including newly inflated views, which is what lets
        // recycled views get it back in the else branch.
        convertView.setTag(mViewHolder);
        mViewHolder.mTitle.setText(mFavorList.get(position).name);
        mImageFetcher.loadImage(mFavorList.get(position).pic, mViewHolder.mPreview);
        return convertView;
    }

    class ViewHolder {
        public TextView mTitle;
        public TextView mBtnDelete;
        public ImageView mPreview;
    }

}
