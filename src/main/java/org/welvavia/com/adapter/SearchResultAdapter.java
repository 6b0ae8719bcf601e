/*
 * Binds a list of VideoInfo search results to cells built from the album grid layout, each showing
 * the result's name and a preview image loaded through the ImageFetcher. Cells are recycled
 * through a holder kept in each view's tag.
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
import org.welvavia.com.model.VideoInfo;

public class SearchResultAdapter extends BaseAdapter {
    private List<VideoInfo> mSearchResultList;

    /**
     * Only the reference is stored; the caller must call notifyDataSetChanged for the grid to
     * redraw.
     */
    public void setData(List<VideoInfo> list) {
        mSearchResultList = list;
    }

    private ImageFetcher mImageFetcher;

    public SearchResultAdapter(ImageFetcher imageFetcher) {
        mImageFetcher = imageFetcher;
    }

    @Override
    public int getCount() {
        return mSearchResultList == null ? 0 : mSearchResultList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer rather than the VideoInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumHolderView mAlbumHolderView;
        // Child views are looked up once per inflated cell; recycled cells take the holder from
        // the tag.
        if (convertView == null) {
            convertView = View.inflate(WelvaViaApplication.getContext(),
                    R.layout.album_gridview_item, null);
            mAlbumHolderView = new AlbumHolderView();
            mAlbumHolderView.mTitle = (TextView) convertView.findViewById(R.id.title);
            mAlbumHolderView.mPreview = (ImageView) convertView.findViewById(R.id.preview);
            convertView.setTag(mAlbumHolderView);
        } else {
            mAlbumHolderView = (AlbumHolderView) convertView.getTag();
        }
        mAlbumHolderView.mTitle.setText(mSearchResultList.get(position).name);
        // The drawable resource is passed to ImageFetcher together with the picture address and
        // the target view.
        mImageFetcher.loadImage(mSearchResultList.get(position).pic,
                mAlbumHolderView.mPreview, R.drawable.album_default_preview);
        return convertView;
    }


    class AlbumHolderView {
        public TextView mTitle;
        public ImageView mPreview;
    }

}
