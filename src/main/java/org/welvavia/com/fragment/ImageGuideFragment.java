/*
 * One page of the first-run guide, which shows the drawable passed as "sourceId" in its arguments.
 * When "isLast" is true, it reveals the enter button. That button records in shared preferences
 * that the guide was seen and asks WelcomeActivity to open the main screen.
 */
package org.welvavia.com.fragment;

import android.view.View;
import android.widget.ImageView;

import org.welvavia.com.R;
import org.welvavia.com.WelcomeActivity;
import org.welvavia.com.utils.SharedPreferencesFactory;

/**
 * 引导页：一张引导图（参数 sourceId）；最后一页（参数 isLast）有进入主界面的按钮。
 */
public class ImageGuideFragment extends BaseFragment {

	public ImageGuideFragment() {
		setResouceLayoutId(R.layout.image_guide_fragment);
	}

	@Override
	public void initLayout(View mView) {
		((ImageView) mView.findViewById(R.id.guide_image)).setImageResource(getArguments().getInt("sourceId"));
		// Both values come from getArguments(), so the fragment must be created with an arguments
		// bundle.
		if (getArguments().getBoolean("isLast")) {
			View mBtnEnter = mView.findViewById(R.id.btn_enter);
			mBtnEnter.setVisibility(View.VISIBLE);
			// The click handler casts getActivity() to WelcomeActivity, so this page works only
			// when hosted by that activity.
			mBtnEnter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 引导只在第一次安装后显示：记下已看过
					SharedPreferencesFactory.set(SharedPreferencesFactory.KEY_FIRST, 1);
					((WelcomeActivity) getActivity()).goMain();
				}
			});
		}
	}

	/**
	 * Does nothing, since the page has no data to reload.
	 */
	@Override
	public void refreshFragment() {
	}
}
