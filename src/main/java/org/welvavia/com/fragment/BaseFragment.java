/*
 * Base class for the app's content fragments. A subclass sets its layout id, in its constructor or
 * in onCreate, before onCreateView inflates it. onViewCreated then passes the view to initLayout,
 * which subclasses override, calling super to pick up the shared loading views. refreshFragment is
 * abstract and runs on every onResume. The class also provides helpers that switch between loading
 * bar, loading text and no-result text, plus a loading status that subclasses use to avoid
 * overlapping requests.
 */
package org.welvavia.com.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.welvavia.com.R;
import org.welvavia.com.utils.NetWorkTypeUtils;

public abstract class BaseFragment extends Fragment {
	/**
	 * Must be set before onCreateView runs. onCreate still counts as in time, because it runs
	 * before onCreateView.
	 */
	private int mResourceLayoutId;
	private ProgressBar mLoadingBar;
	private TextView mLoadingText;
	private View mLoadingLayout;
	private TextView mNoResult;
	private LOADING_STATUS mLoadingStatus;
	private Activity mActivity;

	public enum LOADING_STATUS {
		STATUS_NONE, STATUS_LOADING, STATUS_LOADING_FAIL, STATUS_LOADING_FINISH
	}

	public abstract void refreshFragment();

	public void setResouceLayoutId(int layout) {
		mResourceLayoutId = layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept from onAttach so that changeLoadingText can resolve string resources.
		mActivity = activity;
	}

	public Activity getCurrentActivity() {
		return mActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(mResourceLayoutId, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (view != null) {
			initLayout(view);
		}
	}

	/**
	 * 初始化布局
	 * 
	 * @param view
	 */
	public void initLayout(View view) {
		// changeLoadingText and showOrHiddenLoading do nothing while these are null, for example
		// when a subclass overrides initLayout without calling super.
		mLoadingLayout = view.findViewById(R.id.loadinglayout);
		mLoadingBar = (ProgressBar) view.findViewById(R.id.loadingbar);
		mLoadingText = (TextView) view.findViewById(R.id.loading_text);
		mNoResult = (TextView) view.findViewById(R.id.no_result);
	}

	public void showOrHiddenLoading(boolean ishow) {
		if (mLoadingLayout != null) {
			mLoadingLayout.setVisibility(ishow ? View.VISIBLE : View.GONE);
		}
	}

	public void changeLoadingText(int resid, Object... params) {
		if (mLoadingText != null) {
			// params fill the format arguments of the string resource, and then the text and bar
			// replace any no-result message.
			mLoadingText.setText(getCurrentActivity().getString(resid, params));
			mLoadingText.setVisibility(View.VISIBLE);
			mLoadingBar.setVisibility(View.VISIBLE);
			mNoResult.setVisibility(View.GONE);
		}
	}

	public void showNoResult(int resid) {
		if (mNoResult != null) {
			// The no-result text takes the place of the loading text and bar, while the loading
			// layout itself keeps its visibility.
			mNoResult.setText(resid);
			mNoResult.setVisibility(View.VISIBLE);
		}
		mLoadingText.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.GONE);
	}

	public void setStatus(LOADING_STATUS mStatus) {
		mLoadingStatus = mStatus;
	}

	public LOADING_STATUS getStatus() {
		// Before the first setStatus, the status reads as STATUS_NONE.
		if (mLoadingStatus == null) {
			mLoadingStatus = LOADING_STATUS.STATUS_NONE;
		}
		return mLoadingStatus;
	}

	public NetWorkTypeUtils.NetworkStatus checkNetWork() {
		// null while the fragment has no activity. Callers must handle null as well as the OFF
		// status.
		return getActivity() == null ? null : NetWorkTypeUtils
				.getNetworkStatus(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
