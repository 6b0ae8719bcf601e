/*
 * Shows a centered popup of radio buttons that lets the user switch the video decode type, passing
 * each choice to a RateChangeListener. The popup and its views are built lazily on the first
 * showOrHidden call, and every call after that alternates between showing and dismissing it.
 * Checking a button maps its id to a LocalPlayerLib decode type. Any dismissal, whether from the
 * toggle or an outside touch, is reported through the listener's onDismiss.
 */
package org.welvavia.com.player.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import org.qiyi.android.coreplayer.utils.LocalPlayerLib;
import org.welvavia.com.R;
import org.welvavia.com.listener.RateChangeListener;

public class RateSelectPopupWindow {
	private Activity mActivity;
	private RateChangeListener mRateChangeListener;
	private View mRootView;
	private RadioGroup mRateGroup;
	private PopupWindow mPopupWindow;

	public RateSelectPopupWindow(Activity activity,
			RateChangeListener listener) {
		this.mRateChangeListener = listener;
		this.mActivity = activity;
	}

	private void init() {
		mRootView = View.inflate(mActivity, R.layout.rate_selected_panel, null);
		mRateGroup = (RadioGroup) mRootView.findViewById(R.id.rate_group);
		// The default button is checked before the change listener is attached, so building the
		// panel does not trigger a changeRate call.
		mRateGroup.check(R.id.btn_wd);
		mRateGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkid) {
						changeRate(checkid);
					}
				});
		mPopupWindow = new PopupWindow(mRootView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		// Giving the popup a background lets it handle outside touches and the back key, so it can
		// be dismissed without the toggle.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.popupAnimation);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (mRateChangeListener != null) {
					mRateChangeListener.onDismiss();
				}
			}
		});
	}

	/**
	 * Ids other than the two buttons are ignored. The listener is used here without a null check,
	 * so a non-null listener is required.
	 */
	private void changeRate(int checkid) {
		switch (checkid) {
		case R.id.btn_wd:
			mRateChangeListener
					.changeRate(LocalPlayerLib.VIDEO_DECODE_TYPE.TYPE_TS);
			break;
		case R.id.btn_hd:
			mRateChangeListener
					.changeRate(LocalPlayerLib.VIDEO_DECODE_TYPE.TYPE_TSHW);
			break;

		default:
			break;
		}
	}

	/**
	 * The first call builds the popup through init. Each call then flips visibility, so two calls
	 * in a row show the popup and then hide it.
	 */
	public void showOrHidden() {
		if (null == mPopupWindow) {
			init();
		}
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}
}
