/*
 * Shows the favorites held in DataController's favor map in a three-column grid, where the user
 * can open one in PlayerActivity or delete it. A tap either calls the adapter's setFlags() or
 * opens the player, depending on getFlags(). A long press calls setFlags() when getFlags() is
 * false. Deleting goes through a confirmation dialog and then removes the entry from the database,
 * the shared map and the adapter, switching to the empty text once the map is empty. A tip panel
 * stays visible until its preference is set to 1.
 */
package org.welvavia.com;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import org.welvavia.com.adapter.FavorAdapter;
import org.welvavia.com.dbase.FavorDBOperator;
import org.welvavia.com.image.ImageFetcher;
import org.welvavia.com.image.Utils;
import org.welvavia.com.model.Album;
import org.welvavia.com.model.Favor;
import org.welvavia.com.player.DataController;
import org.welvavia.com.stat.BaiduStatisController;
import org.welvavia.com.utils.SharedPreferencesFactory;

public class FavorActivity extends FragmentActivity {

    private GridView mGridView;
    private TextView mNoResult;
    private FavorAdapter mFavorAdapter;
    /**
     * Created in onCreate before init, because init passes it to the FavorAdapter.
     */
    private ImageFetcher mImageFetcher;
    private TextView mBtnBack;
    private View mTipsLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favor);
        mImageFetcher = Utils.getImageFetcher(this);
        init();
    }

    protected void init() {
        mBtnBack = (TextView) findViewById(R.id.btn_back);
        mBtnBack.setText(R.string.title_favor);
        mNoResult = (TextView) findViewById(R.id.no_result);
        mGridView = (GridView) findViewById(R.id.gridview);
        mTipsLayout = findViewById(R.id.tips_layout);
        mGridView.setNumColumns(3);
        
        // The default 0 shows the tip. clickListener stores 1 when the tip is closed, which hides
        // it on later launches.
        mTipsLayout.setVisibility(SharedPreferencesFactory.get("KEY_FAVOR_TIPS", 0) == 0 ? View.VISIBLE : View.GONE );
        
        // The adapter and item-click listener are set only when the map has entries; otherwise the
        // grid is hidden and the no-favorites text is shown.
        if (DataController.getInstance().getFavorMap() != null && DataController.getInstance().getFavorMap().size() != 0) {
        	
            mNoResult.setVisibility(View.GONE);
            

            if (mFavorAdapter == null) {
                mFavorAdapter = new FavorAdapter(mImageFetcher, FavorActivity.this);
            }
            mGridView.setAdapter(mFavorAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	if (mFavorAdapter != null) {
                        // When getFlags() is true, a tap only calls setFlags() and does not open
                        // the player.
                        if (mFavorAdapter != null && mFavorAdapter.getFlags()) {
                        	mFavorAdapter.setFlags();
                        } else {
                            goPlayer((Favor) mFavorAdapter.getItem(position));
                        }
                    }
                }
            });
        } else {
            mNoResult.setText(R.string.text_no_favor);
            mGridView.setVisibility(View.GONE);
        }
        
        // Attached in both branches; with an empty map mFavorAdapter stays null and a long press
        // does nothing. Returning true consumes the long press, so no item click follows it.
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	 if (mFavorAdapter != null && !mFavorAdapter.getFlags()){
            		 mFavorAdapter.setFlags();
            	}
            	return true;
			}
		});
    }
    
    public void clickListener(View v){
        switch (v.getId()) {
            case R.id.tips_delete:
            	mTipsLayout.setVisibility(View.GONE);
            	SharedPreferencesFactory.set("KEY_FAVOR_TIPS", 1);
               	break;
			case R.id.btn_delete:
				BaiduStatisController.onEvent(getBaseContext(),"btn_delete","收藏界面-删除");
				// The delete button's tag must hold the Favor it belongs to.
				doDelete((Favor)v.getTag());
				break;
			case R.id.btn_back:
				 // The back button's tag is used as the event id.
				 BaiduStatisController.onEvent(getBaseContext(),(String)v.getTag(),"收藏界面-返回");
				finish();
				break;
        }
    }
    
    public void doDelete(final Favor favor) {
    	new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.dialog))
    	.setIcon(R.drawable.icon)
    	.setMessage(R.string.text_delete_confirm)
    	.setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			// A new FavorDBOperator is made for each confirmed deletion.
    			FavorDBOperator mFavorDBOperator = new FavorDBOperator(
    					FavorActivity.this);
    			mFavorDBOperator.delete(favor);
    			// The id is boxed as Long; Map.remove matches keys by equals, so an entry is
    			// removed only if its key is a Long with the same value.
    			DataController.getInstance().getFavorMap().remove(Long.valueOf(favor.albumid));
    			mFavorAdapter.deleteFavor(favor);
    			// After the last favorite is removed, switch to the empty state, which here also
    			// makes the no-result text visible.
    			if (   DataController.getInstance().getFavorMap() == null || DataController.getInstance().getFavorMap().size() == 0) {
    				mNoResult.setText(R.string.text_no_favor);
    				mNoResult.setVisibility(View.VISIBLE);
    				mGridView.setVisibility(View.GONE);
    			}
    			dialog.dismiss();
    		}
    	})
    	.setNegativeButton(R.string.text_cancle, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    		}
    	})
    	.show();
    }
    
    private void goPlayer(Favor favor) {
        Intent mIntent = new Intent(this, PlayerActivity.class);
        // If a PlayerActivity is already in the task, the activities above it are closed.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        mIntent.putExtra("videoinfo", favor2Album(favor));
        startActivity(mIntent);
    }
    
    private Album favor2Album(Favor favor){
    	// Only albumid and cid are copied; the other Album fields keep their defaults.
    	Album album= new Album();
    	album.albumid = favor.albumid;
    	album.cid = favor.cid;
    	return album;
    }

}
