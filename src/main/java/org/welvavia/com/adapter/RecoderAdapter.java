/*
 * Lists playback records from DataController, reading the shared list on every call instead of
 * copying it. Each row shows the name, with its order number appended when non-zero, the total
 * duration, and the saved position placed into a string resource. The delete button carries two
 * keyed tags, the row position and the record itself, for a click handler outside this class.
 */
package org.welvavia.com.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.welvavia.com.R;
import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.player.DataController;
import org.welvavia.com.utils.StringUtils;

public class RecoderAdapter extends BaseAdapter {

    private Activity mActivity;

    public RecoderAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public int getCount() {
        // The count follows the shared list, so the adapter shows changes only after the caller
        // notifies it.
        return DataController.getInstance().getRCList() == null ? 0 : DataController.getInstance().getRCList().size();
    }

    @Override
    public Object getItem(int position) {
        return DataController.getInstance().getRCList() == null ? null : (DataController.getInstance().getRCList().size() > position ? DataController.getInstance().getRCList().get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.recoder_item, null);
            viewHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
            viewHolder.mDuration = (TextView) convertView.findViewById(R.id.duration);
            viewHolder.mPosition = (TextView) convertView.findViewById(R.id.position);
            viewHolder.mBtnDelete = (TextView) convertView.findViewById(R.id.btn_delete);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // od 0 shows the name alone; any other value is appended straight after the name with no
        // separator.
        if (DataController.getInstance().getRCList().get(position).od == 0) {
            viewHolder.mTitle.setText(DataController.getInstance().getRCList().get(position).name);
        } else {
            viewHolder.mTitle.setText(new StringBuilder().append(DataController.getInstance().getRCList().get(position).name)
                    .append(DataController.getInstance().getRCList().get(position).od).toString());
        }
        viewHolder.mDuration.setText(StringUtils.stringForTime((int) DataController.getInstance().getRCList().get(position).duration));
        // text_recoder_position is a format string that takes the formatted saved position as its
        // argument.
        viewHolder.mPosition.setText(WelvaViaApplication.getContext().getString(R.string.text_recoder_position
                , StringUtils.stringForTime((int) DataController.getInstance().getRCList().get(position).position)));
        // Tags keyed by resource ids let the position and the record sit on the same button
        // without overwriting each other.
        viewHolder.mBtnDelete.setTag(R.id.position, position);
        viewHolder.mBtnDelete.setTag(R.id.btn_delete, DataController.getInstance().getRCList().get(position));
        // The holder is tagged on every bind so newly inflated views store it too, which the
        // recycled-view branch relies on.
        convertView.setTag(viewHolder);

        return convertView;
    }

    public class ViewHolder {
        public TextView mDuration;
        public TextView mTitle;
        public TextView mPosition;
        public TextView mBtnDelete;
    }

}
