/*
 * Binds a list of Album records to grid cells, each showing the album name and a preview image
 * loaded through the ImageFetcher given to the constructor. setData supplies the list and getView
 * reads it on every bind. Cells are recycled through a holder object kept in each view's tag, so
 * child views are looked up only once per inflated cell.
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
import org.welvavia.com.model.Album;

public class AlbumAdapter extends BaseAdapter {
    private List<Album> mAlbumList;

    /**
     * Only the reference is stored and no notification is sent, so the caller must call
     * notifyDataSetChanged for the grid to redraw.
     */
    public void setData(List<Album> list) {
        mAlbumList = list;
    }

    private ImageFetcher mImageFetcher;

    public AlbumAdapter(ImageFetcher mImageFetcher) {
        this.mImageFetcher = mImageFetcher;
    }

    @Override
    public int getCount() {
        return mAlbumList == null ? 0 : mAlbumList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer rather than the Album at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumHolderView mAlbumHolderView;
        // A new cell is inflated and its holder filled and tagged only once; recycled cells get
        // the holder back from the tag.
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
        mAlbumHolderView.mTitle.setText(mAlbumList.get(position).name);
        // The drawable resource is passed to ImageFetcher together with the picture address and
        // the target view.
        mImageFetcher.loadImage(mAlbumList.get(position).pic,
                mAlbumHolderView.mPreview, R.drawable.album_default_preview);
        return convertView;
    }


    class AlbumHolderView {
        public TextView mTitle;
        public ImageView mPreview;
    }

}
