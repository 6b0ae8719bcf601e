/*
 * Shows the local video list in a drop-down popup that is created on the first showOrHidden and
 * toggled by later calls. The rows and the highlighted one come from DataController's local videos
 * and its current index. Picking a different row updates that index and tells the
 * LocalPopupListener, which is also told when the popup closes.
 */
package org.welvavia.com.player.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.welvavia.com.R;
import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.adapter.LocalVideoAdapter;
import org.welvavia.com.listener.LocalPopupListener;
import org.welvavia.com.model.LocalVideoInfo;
import org.welvavia.com.player.DataController;

public class LocalEpisodePopupWindow {
	private Activity mActivity;
	private PopupWindow mPopupWindow;
	private ListView mListView;
	private LocalPopupListener mPopupListener;
	private LocalVideoAdapter mLocalVideoAdapter;
	private View mRootView;

	public LocalEpisodePopupWindow(Activity act, LocalPopupListener listener) {
		mActivity = act;
		mPopupListener = listener;
	}

	private void init() {
		mRootView = View.inflate(mActivity, R.layout.local_episode_popup, null);
		mListView = (ListView) mRootView.findViewById(R.id.list);
		mListView.setSelector(R.drawable.play_localpopup_list_selector);
		mLocalVideoAdapter = new LocalVideoAdapter();
		mLocalVideoAdapter.setData(DataController.getInstance()
				.getAllLocalVideo(), DataController.getInstance()
				.getIndexOfAll());
		mListView.setAdapter(mLocalVideoAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping the row at the current index does nothing: the index stays unchanged and
				// the listener is not called.
				if (DataController.getInstance().getIndexOfAll() != position) {
					DataController.getInstance().setCurrentPosition(position);
					if (mPopupListener != null) {
						mPopupListener.onItemSelected(position, (LocalVideoInfo)mLocalVideoAdapter.getItem(position));
					}
				}
			}
		});
		// Sized like the episode popup: half the screen height minus 50 wide, full height, and
		// focusable.
		mPopupWindow = new PopupWindow(mRootView,
				WelvaViaApplication.mProfile.screen_height / 2 - 50,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOnDismissListener(mPopupListener);
	}

	public void showOrHidden(View view) {
		if (mPopupWindow == null) {
			init();
		}
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			// Each showing refreshes the adapter's current index and scrolls to it, since the
			// index can change while the popup is hidden.
			mLocalVideoAdapter.setData(DataController.getInstance()
					.getIndexOfAll());
			mListView.setSelection(DataController.getInstance()
					.getIndexOfAll());
			mPopupWindow.showAsDropDown(view, 0, -20);
		}
	}
}
