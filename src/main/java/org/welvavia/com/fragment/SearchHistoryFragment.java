/*
 * Keeps up to five recent search keys, newest first, loaded from SearchKeyDBOperator on the first
 * refresh. Tapping a key asks SearchActivity to search it again, and addKey records new keys in
 * memory, in the adapter and in the database.
 */
package org.welvavia.com.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.welvavia.com.R;
import org.welvavia.com.SearchActivity;
import org.welvavia.com.adapter.SearchKeyAdapter;
import org.welvavia.com.dbase.SearchKeyDBOperator;

public class SearchHistoryFragment extends BaseFragment {


	private SearchKeyAdapter mSearchKeyAdapter;
	private ListView mListView;

	private SearchKeyDBOperator searchKeyDBOperator;

	public SearchHistoryFragment() {
		// Reuses the local video layout, which supplies the view with id list.
		setResouceLayoutId(R.layout.local_video_fragment);
	}

	@Override
	public void initLayout(View mView) {
		super.initLayout(mView);
		mListView = (ListView) mView.findViewById(R.id.list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((SearchActivity)getActivity()).doSearch(mKeyList.get(position));
			}
		});
	}

	private List<String>mKeyList;
	/**
	 * refreshFragment must have run first, because it creates searchKeyDBOperator. A key already
	 * in the list is ignored. Example: adding f to [a,b,c,d,e] gives [f,a,b,c,d], and f is
	 * inserted in the database.
	 */
	public void addKey(String key){
		if(mKeyList==null){
			mKeyList=new ArrayList<String>();
		}

		//history key
		if(mKeyList.indexOf(key)==-1){
			mKeyList.add(0, key);
			//max size=5
			if(mKeyList.size()>5){
				mKeyList.remove(mKeyList.size()-1);
			}
			//update UI
			if(mSearchKeyAdapter!=null){
				mSearchKeyAdapter.setData(mKeyList);
				mSearchKeyAdapter.notifyDataSetChanged();
			}

			//save key
			searchKeyDBOperator.insertSearchKey(key);

		}
	}

	@Override
	public void refreshFragment() {
		if (mSearchKeyAdapter == null) {
			mSearchKeyAdapter = new SearchKeyAdapter();
			mListView.setAdapter(mSearchKeyAdapter);
		}

		// The database is read only once, when the operator is created. Later refreshes reuse the
		// list held in memory.
		if(searchKeyDBOperator==null){
			searchKeyDBOperator=new SearchKeyDBOperator(getActivity());
			mKeyList=searchKeyDBOperator.getSearchKeyList();
		}

		if (mKeyList == null||mKeyList.size()==0) {
			showOrHiddenLoading(true);
			showNoResult(R.string.text_no_search_key);
		} else {
			showOrHiddenLoading(false);
			mSearchKeyAdapter.setData(mKeyList);
			mSearchKeyAdapter.notifyDataSetChanged();
			if(mListView.getAdapter() == null){
				mListView.setAdapter(mSearchKeyAdapter);
			}
		}
	}


}
