/*
 * Lists local file directories taken from DataController. Tapping a row asks the hosting
 * MainActivity to switch its content to that directory, then marks the row selected in the
 * adapter. refreshFragment shows an empty list while the status is loading, and the directory list
 * otherwise. The layout id is set in onCreate, which still runs before the base class inflates it.
 */
package org.welvavia.com.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.welvavia.com.MainActivity;
import org.welvavia.com.R;
import org.welvavia.com.adapter.LocalFileDirAdapter;
import org.welvavia.com.player.DataController;

public class LocalFileDirFragment extends BaseFragment {
	private ListView mListView;
	private LocalFileDirAdapter mLocalFileDirAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResouceLayoutId(R.layout.list_fragment);
	}
	@Override
	public void initLayout(View mView) {
		// super.initLayout is not called, so the base class never looks up its loading views.
		mListView = (ListView) mView.findViewById(R.id.list);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((MainActivity)getActivity()).swichFragmentContent(DataController.getInstance().getFileDir(position));
				// The row is marked selected only after the content switch has been requested.
				if(mLocalFileDirAdapter!=null){
					mLocalFileDirAdapter.setSelected(position);
				}
			}
		});
	}

	@Override
	public void refreshFragment() {
		if (mLocalFileDirAdapter == null) {
			mLocalFileDirAdapter = new LocalFileDirAdapter();
			mListView.setAdapter(mLocalFileDirAdapter);
		}
		// While the status is STATUS_LOADING the list is emptied rather than showing directories.
		if(getStatus()==LOADING_STATUS.STATUS_LOADING){
			mLocalFileDirAdapter.setData(null);
			mLocalFileDirAdapter.notifyDataSetChanged();
		}else{
			mLocalFileDirAdapter.setData(DataController.getInstance().getDirfileList());
			mLocalFileDirAdapter.notifyDataSetChanged();
			if (mListView.getAdapter() == null) {
				mListView.setAdapter(mLocalFileDirAdapter);
			}
		}
	}

}
