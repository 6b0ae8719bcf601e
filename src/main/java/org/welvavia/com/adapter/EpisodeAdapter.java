/*
 * Shows one slice of the current video's episode array, read from the DataController singleton on
 * every call, covering indexes from startIndex up to endIndex. getCount reports the slice width,
 * getItem maps a slice position to an absolute array index, and getView hides cells past the end
 * of the array and highlights the episode DataController marks as current. Because nothing is
 * cached, the cells always reflect whichever video is current at bind time.
 */
package org.welvavia.com.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.welvavia.com.R;
import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.model.Tv;
import org.welvavia.com.player.DataController;

public class EpisodeAdapter extends BaseAdapter {
    private int startIndex;
    private int endIndex;

    /**
     * The range is half-open, start inclusive and end exclusive; neither bound is checked against
     * the other or against the array.
     */
    public void setData(int start, int end) {
        startIndex = start;
        endIndex = end;
    }

    @Override
    public int getCount() {
        // The count is endIndex minus startIndex even when the array is shorter: a range of 20 to
        // 40 over 25 episodes still reports 20 cells, and the last 15 come back null from getItem.
        return DataController.getInstance()
                .getCurrentVideoInfo() == null ? 0 : (DataController.getInstance().getCurrentVideoInfo().mTVList == null ? 0 : (endIndex - startIndex));
    }

    @Override
    public Tv getItem(int position) {
        // Yields null once startIndex plus position reaches the array length; with start 20 and 25
        // episodes, position 5 maps to index 25 and returns null.
        return DataController.getInstance()
                .getCurrentVideoInfo().mTVList == null ? null : ((DataController.getInstance()
                .getCurrentVideoInfo().mTVList.length <= startIndex + position) ? null
                : DataController.getInstance()
                .getCurrentVideoInfo().mTVList[startIndex + position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TvHolderView mTvHolderView;
        if (convertView == null) {
            // Category 6 inflates a list row and any other category a grid cell; a recycled view
            // keeps whichever layout it was first inflated with.
            convertView = View.inflate(WelvaViaApplication.getContext(), DataController.getInstance()
                    .getCurrentCategory() == 6 ? R.layout.episode_listview_item : R.layout.episode_gridview_item, null);
            mTvHolderView = new TvHolderView();
            mTvHolderView.mTitle = (TextView) convertView.findViewById(R.id.episode);
            convertView.setTag(mTvHolderView);
        } else {
            mTvHolderView = (TvHolderView) convertView.getTag();
        }

        if (getItem(position) != null) {
            convertView.setVisibility(View.VISIBLE);
        } else {
            // A row with no item is hidden and returned without being bound.
            convertView.setVisibility(View.INVISIBLE);
            return convertView;
        }
        // For wType 2 the label joins the episode order number and its title with a dash;
        // otherwise it is just the order number.
        if (DataController.getInstance().getCurrentVideoInfo().wType == 2) {
            mTvHolderView.mTitle.setText(new StringBuilder().append(getItem(position).od).append("-").append(getItem(position).title).toString());
        } else {
            mTvHolderView.mTitle.setText(getItem(position).od + "");
        }
        if (DataController.getInstance().getCurrentVideoInfo().wType == 2) {
            // For wType 2 the current position is compared with the slice position; for wType 1 it
            // is compared with the order number minus one, so the episode with od 3 is highlighted
            // when the current position is 2.
            if (DataController.getInstance().getCurrentTVPosition() == position) {
                convertView.setBackgroundResource(R.drawable.btn_red);
            } else {
                convertView.setBackgroundResource(R.drawable.play_ctrl_episode);
            }
        } else if (DataController.getInstance().getCurrentVideoInfo().wType == 1) {
            if (DataController.getInstance().getCurrentTVPosition() == getItem(position).od - 1) {
                convertView.setBackgroundResource(R.drawable.btn_red);
            } else {
                convertView.setBackgroundResource(R.drawable.play_ctrl_episode);
            }
        } else {
            convertView.setBackgroundResource(R.drawable.play_ctrl_episode);
        }

        return convertView;
    }

    class TvHolderView {
        public TextView mTitle;
    }

}
