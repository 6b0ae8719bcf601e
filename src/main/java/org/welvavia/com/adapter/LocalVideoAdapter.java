/*
 * Lists local video files, each row showing title, duration or played/total time, size, an
 * optional preview and a button that turns into a delete control in delete mode. Items are kept as
 * Parcelable and cast to LocalVideoInfo when bound. Saved playback progress comes from
 * DataController, looked up by the video's title. A delete click sends message 4 carrying the
 * LocalVideoInfo to the Handler given at construction, and mCurrentPosition picks the highlighted
 * row, with -1 highlighting none.
 */
package org.welvavia.com.adapter;

import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.welvavia.com.R;
import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.image.ImageFetcher;
import org.welvavia.com.model.LocalVideoInfo;
import org.welvavia.com.model.RC;
import org.welvavia.com.player.DataController;
import org.welvavia.com.utils.StringUtils;

public class LocalVideoAdapter extends BaseAdapter {
    public class ViewHolder {
        public TextView mTitle;
        public TextView mDuration;
        public TextView mSize;
        public ImageView mPreview;
        public TextView mDelete;
        public RelativeLayout mPreviewLayout;
    }

    private List<Parcelable> mVideoInfoList;
    private int mCurrentPosition;
    private ImageFetcher mImageFetcher;
    private boolean isDelete;
    private Handler mHandler;

    /**
     * With no fetcher or handler, previews are hidden and delete clicks send nothing.
     */
    public LocalVideoAdapter() {

    }

    public LocalVideoAdapter(ImageFetcher imageFetcher, Handler handler) {
        mImageFetcher = imageFetcher;
        mHandler = handler;
    }

    /**
     * Needs a list and a current position inside it; setData with only a list leaves the position
     * at -1.
     */
    public Parcelable getCurrentItem() {
        return mVideoInfoList.get(mCurrentPosition);
    }

    public void setData(List<Parcelable> list) {
        mVideoInfoList = list;
        // -1 matches no row, so nothing is highlighted.
        mCurrentPosition = -1;
    }

    public void setData(List<Parcelable> list, int currentPosition) {
        mVideoInfoList = list;
        mCurrentPosition = currentPosition;
    }

    public void setData(int currentPosition) {
        mCurrentPosition = currentPosition;
        // Only this overload redraws; the overloads taking a list leave notification to the
        // caller.
        notifyDataSetChanged();
    }

    public void setFlag(boolean flag) {
        isDelete = flag;
        notifyDataSetChanged();
    }

    public boolean getFlag() {
        return isDelete;
    }

    @Override
    public int getCount() {
        return mVideoInfoList == null ? 0 : mVideoInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mVideoInfoList == null ? null : (mVideoInfoList.size() > position ? mVideoInfoList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(WelvaViaApplication.getContext(), R.layout.local_video_item, null);
            viewHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
            viewHolder.mDuration = (TextView) convertView.findViewById(R.id.duration);
            viewHolder.mSize = (TextView) convertView.findViewById(R.id.size);
            viewHolder.mPreview = (ImageView) convertView.findViewById(R.id.preview);
            viewHolder.mDelete = (TextView) convertView.findViewById(R.id.btn_delete);
            viewHolder.mPreviewLayout = (RelativeLayout) convertView.findViewById(R.id.previewlayout);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mTitle.setText(((LocalVideoInfo) mVideoInfoList.get(position)).title);

        // A duration of 0 hides the duration text for that row.
        if (((LocalVideoInfo) mVideoInfoList.get(position)).duration == 0) {
            viewHolder.mDuration.setVisibility(View.GONE);
        } else {
            // When a record exists under the same title, the text shows its saved position, a
            // slash, then the total duration, both formatted by stringForTime.
            RC mRC = DataController.getInstance().getRCByName(((LocalVideoInfo) mVideoInfoList.get(position)).title);
            if (mRC == null) {
                viewHolder.mDuration.setText(StringUtils.stringForTime((int) ((LocalVideoInfo) mVideoInfoList.get(position)).duration));
            } else {
                viewHolder.mDuration.setText(new StringBuilder().append(StringUtils
                        .stringForTime((int) mRC.position)).append("/").append(StringUtils
                        .stringForTime((int) ((LocalVideoInfo) mVideoInfoList.get(position)).duration)).toString());
            }
            viewHolder.mDuration.setVisibility(View.VISIBLE);
        }
        viewHolder.mSize.setText(StringUtils.byte2XB(((LocalVideoInfo) mVideoInfoList.get(position)).size));
        viewHolder.mDelete.setBackgroundResource(isDelete ? R.drawable.play_ctrl_delete
                : R.drawable.player_btn_por_play);
        // The button reacts to clicks only in delete mode; outside it the view is made
        // non-clickable, so a listener left on a recycled view does not fire.
        viewHolder.mDelete.setClickable(isDelete);
        if (isDelete && mHandler != null) {
            viewHolder.mDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position is final so the listener sends the item of the row it was bound
                    // for; a recycled view gets a fresh listener on its next bind in delete mode.
                    mHandler.obtainMessage(4, (LocalVideoInfo) mVideoInfoList.get(position)).sendToTarget();
                }
            });
        }
        // Without a fetcher the preview area is removed and the title is recoloured instead.
        if (mImageFetcher != null) {
            mImageFetcher.loadImage(((LocalVideoInfo) mVideoInfoList.get(position)).pic, viewHolder.mPreview);
        } else {
            viewHolder.mPreviewLayout.setVisibility(View.GONE);
            viewHolder.mTitle.setTextColor(WelvaViaApplication.getContext().getResources().getColor(R.color.local_list_size));
        }
        convertView.setTag(viewHolder);

        // Non-current rows have their background cleared so a recycled view does not keep an
        // earlier highlight.
        if (position == mCurrentPosition) {
            convertView.setBackgroundResource(R.drawable.local_list_item_selected);
        } else {
            convertView.setBackgroundDrawable(null);
        }
        return convertView;
    }

}
