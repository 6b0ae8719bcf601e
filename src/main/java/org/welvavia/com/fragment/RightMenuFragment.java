/*
 * Shows the category list in a side menu and switches MainActivity's content to the category the
 * user picks. Categories come from the DataController singleton. When it holds none,
 * refreshFragment requests the tags API. A parsed answer switches the content to the first
 * category, refreshes the list and stores it in the database. Failed requests are retried through
 * refreshFragment until REQUEST_COUNT attempts have been used, after which the content is switched
 * with -1. Three buttons log a statistics event; one opens an exchange view and the other two
 * start activities by action string.
 */
package org.welvavia.com.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;

import org.welvavia.com.MainActivity;
import org.welvavia.com.R;
import org.welvavia.com.adapter.CategoryDirAdapter;
import org.welvavia.com.dbase.CategoryDBOperator;
import org.welvavia.com.http.HttpRequestManager;
import org.welvavia.com.http.IHttpRequest;
import org.welvavia.com.http.ParseJson;
import org.welvavia.com.http.URLContainer;
import org.welvavia.com.image.ImageFetcher;
import org.welvavia.com.image.Utils;
import org.welvavia.com.player.DataController;
import org.welvavia.com.stat.BaiduStatisController;

public class RightMenuFragment extends BaseFragment {

	private ImageFetcher imageFetcher;
	private CategoryDirAdapter mCategoryDirAdapter;
	private ListView mListView;

	private TextView mBtnUmeng;//友盟
	private TextView mBtnRecoder;
	private TextView mBtnFavor;

	/**
	 * Counts finished requests, whether they succeeded or failed. It is compared with
	 * REQUEST_COUNT to limit retries.
	 */
	private  int mRequestCount;
	private static final int REQUEST_COUNT=3;
	/**
	 * Stays true until a request succeeds. It is set to true again in onCreate, so even a cached
	 * category list gets one fresh request.
	 */
	private boolean isNeedRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResouceLayoutId(R.layout.right_menu);
		// The fetcher is created here and its cache is closed in onDestroy.
		imageFetcher = Utils.getImageFetcher(getActivity());
		isNeedRequest=true;
	}

	private void doGetTags(){
		 // A GET request with no parameters. The answer is passed to ParseJson.parseTags as a
		 // String, and its result decides whether the category list is used.
		 new HttpRequestManager().request(URLContainer.getTagsAPI(), HttpRequestManager.METHOD_GET, null, new IHttpRequest.IHttpRequestCallBack() {
			@Override
			public void onSuccess(Object obj) {
				mRequestCount++;
				// A success also counts toward mRequestCount and clears isNeedRequest, so later
				// refreshes show only the cached list.
				isNeedRequest=false;
				if (ParseJson.parseTags((String)obj)) {
                    ((MainActivity) getActivity()).swichFragmentContent(DataController.getInstance().getCategoryList().get(0).cid);
					refreshFragment();
                    // Every stored category row is deleted, then the whole list is saved.
                    new CategoryDBOperator(getActivity()).delete(DataController.getInstance().getCategoryList().get(0));
					new CategoryDBOperator(getActivity()).saveOrUpadate(DataController.getInstance().getCategoryList());
				}
			}

			@Override
			public void onFailed(String error) {
				mRequestCount++;
				isNeedRequest=true;
				// With REQUEST_COUNT 3, the first and second failures call refreshFragment, which
				// asks again. The third failure switches the content with -1 and stops retrying.
				if(mRequestCount>=REQUEST_COUNT){
					 ((MainActivity) getActivity()).swichFragmentContent(-1);
				}else{
					refreshFragment();
				}
			}
		});

	}

	@Override
	public void initLayout(View mView) {
		mListView = (ListView) mView.findViewById(R.id.list);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is used as an index into DataController's category list, so
				// the adapter's order must match that list.
				BaiduStatisController.onEvent(getActivity(), "right_menu", "右侧菜单-"+DataController.getInstance().getCategoryList().get(position).categoryName);
                ((MainActivity) getActivity()).swichFragmentContent(DataController.getInstance().getCategoryList().get(position).cid);
				if (mCategoryDirAdapter != null) {
					mCategoryDirAdapter.setSelected(position);
				}
			}
		});

		mBtnUmeng=(TextView)mView.findViewById(R.id.btn_umeng);
		mBtnUmeng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                BaiduStatisController.onEvent(getCurrentActivity().getBaseContext(), (String) arg0.getTag(), "右侧菜单-友盟");
				 ExchangeDataService service = new ExchangeDataService();
					 new ExchangeViewManager(getActivity(), service).
					 addView(7, null);
			}
		});

		mBtnRecoder=(TextView)mView.findViewById(R.id.btn_recoder);
		mBtnRecoder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                BaiduStatisController.onEvent(getCurrentActivity().getBaseContext(), (String) arg0.getTag(), "右侧菜单-播放记录");
				// The recorder and favourites screens are reached through custom action strings,
				// not by class.
				Intent mIntent=new Intent("android.intent.action.recoder");
				startActivity(mIntent);
			}
		});

		mBtnFavor=(TextView)mView.findViewById(R.id.btn_favor);
		mBtnFavor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                BaiduStatisController.onEvent(getCurrentActivity().getBaseContext(), (String) v.getTag(), "右侧菜单-收藏");
				Intent mIntent=new Intent("android.intent.action.favor");
				startActivity(mIntent);
			}
		});
	}

	@Override
	public void refreshFragment() {
		if (mCategoryDirAdapter == null) {
			mCategoryDirAdapter = new CategoryDirAdapter(imageFetcher);
			mListView.setAdapter(mCategoryDirAdapter);
		}
		// With no categories, a request is made. Otherwise the cached list is shown, and while
		// isNeedRequest holds and fewer than REQUEST_COUNT requests have finished, it is also
		// fetched again.
		if (DataController.getInstance().getCategoryList() == null||DataController.getInstance().getCategoryList().size() == 0) {
			doGetTags();
		}else{
			mCategoryDirAdapter.setData(DataController.getInstance().getCategoryList());
			mCategoryDirAdapter.notifyDataSetChanged();
			if(mListView.getAdapter() == null){
				mListView.setAdapter(mCategoryDirAdapter);
			}

			if(isNeedRequest){
				if(mRequestCount<REQUEST_COUNT)doGetTags();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the cache of the fetcher created in onCreate.
		imageFetcher.closeCache();
	}
}
