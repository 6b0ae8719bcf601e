/*
 * Lists the playback records held in DataController's shared list in a swipe list. Tapping a row's
 * front opens the player for that record. Tapping its back view or a delete button asks for
 * confirmation, then removes the record from the database and the list. A tip stays visible until
 * closed once, remembered in shared preferences.
 */
package org.welvavia.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import org.welvavia.com.adapter.RecoderAdapter;
import org.welvavia.com.dbase.RecoderDBOperator;
import org.welvavia.com.model.Album;
import org.welvavia.com.model.RC;
import org.welvavia.com.player.DataController;
import org.welvavia.com.stat.BaiduStatisController;
import org.welvavia.com.utils.SharedPreferencesFactory;
import org.welvavia.com.utils.StringUtils;
import org.welvavia.com.view.swipelistview.BaseSwipeListViewListener;
import org.welvavia.com.view.swipelistview.SwipeListView;

public class RecoderActivity extends BaseFragmentActivity {
    private SwipeListView mList;
    private TextView mNoResult, mBtnBack;
    private RecoderAdapter mRecoderAdapter;
    private View mTipsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recoder);
        init();
    }

    protected void init() {
        mBtnBack = (TextView) findViewById(R.id.btn_back);
        mBtnBack.setText(R.string.title_recoder);
        mNoResult = (TextView) findViewById(R.id.no_result);
        mList = (SwipeListView) findViewById(R.id.list);
        mTipsLayout = findViewById(R.id.tips_layout);
        // Visible while KEY_RECODER_TIPS is 0; clickListener writes 1, hiding it on later visits.
        mTipsLayout.setVisibility(SharedPreferencesFactory.get("KEY_RECODER_TIPS", 0) == 0 ? View.VISIBLE
                : View.GONE);
        // A null or empty list shows the no-record text and hides the list; no adapter is created
        // then, so onResume's refresh is skipped.
        if (DataController.getInstance().getRCList() == null || DataController.getInstance().getRCList().size() == 0) {
            mNoResult.setText(R.string.text_no_recoder);
            mList.setVisibility(View.GONE);
        } else {
            mNoResult.setVisibility(View.GONE);
            if (mRecoderAdapter == null) {
                mRecoderAdapter = new RecoderAdapter(this);
            }
            mList.setAdapter(mRecoderAdapter);
            mList.setSwipeMode(3);
            mList.setSwipeActionLeft(0);
            mList.setSwipeActionRight(0);
            // Opened rows leave three quarters of the screen width; multiplying first keeps
            // integer precision, so a 1080-pixel width gives 810. Long press also opens a row.
            mList.setOffsetLeft(WelvaViaApplication.mProfile.screen_width * 3 / 4);
            mList.setOffsetRight(0);
            mList.setAnimationTime(300);
            mList.setSwipeOpenOnLongPress(true);
            mList.setSwipeListViewListener(new BaseSwipeListViewListener() {
                public void onClickFrontView(int position) {
                    super.onClickFrontView(position);
                    // Positions index the adapter, so getItem must return RC objects for these
                    // casts.
                    goPlayer((RC) mRecoderAdapter.getItem(position));
                }

                public void onClickBackView(int position) {
                    super.onClickBackView(position);
                    BaiduStatisController.onEvent(getBaseContext(), "btn_delete", "播放记录-删除");
                    doDelete((RC) mRecoderAdapter.getItem(position), position);
                }
            });
        }
    }

    public void clickListener(View v) {
        switch (v.getId()) {
            case R.id.tips_delete:
                mTipsLayout.setVisibility(View.GONE);
                SharedPreferencesFactory.set("KEY_RECODER_TIPS", 1);
                break;
            case R.id.btn_delete:
                BaiduStatisController.onEvent(getBaseContext(), "btn_delete", "播放记录-删除");
                // The button carries its record in the R.id.btn_delete tag and its position in the
                // R.id.position tag; a tag that does not convert yields -1.
                doDelete((RC) v.getTag(R.id.btn_delete), StringUtils.toInt(v.getTag(R.id.position), -1));
                break;
            case R.id.btn_back:
                BaiduStatisController.onEvent(getBaseContext(), (String) v.getTag(), "播放记录-返回");
                finish();
                break;
        }
    }

    public void doDelete(final RC rc, final int position) {
        final Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.dialog);
        new AlertDialog.Builder(contextThemeWrapper).setIcon(R.drawable.icon).setMessage(R.string.text_delete_confirm)
                .setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first visible row is read before deleting so the list can scroll
                        // back after the adapter is set again. The database row goes first, then
                        // the shared list entry, and resetting the adapter rebuilds rows from the
                        // shortened list.
                        int first = mList.getFirstVisiblePosition();
                        new RecoderDBOperator(RecoderActivity.this).delete(rc);
                        DataController.getInstance().getRCList().remove(rc);
                        mList.setAdapter(mRecoderAdapter);
                        mList.setSelection(first);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.text_cancle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes rows on return, since the shared list may change while another screen is on
        // top.
        if (mRecoderAdapter != null) mRecoderAdapter.notifyDataSetChanged();
    }

    private void goPlayer(RC rc) {
        Intent mIntent = new Intent(this, PlayerActivity.class);
        // CLEAR_TOP removes activities above an existing PlayerActivity in the task before
        // delivering this intent.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The record is passed as an Album, so the player takes its Album path through checkRC;
        // the record itself travels as "rc".
        mIntent.putExtra("videoinfo", rc2Album(rc));
        mIntent.putExtra("rc", rc);
        startActivity(mIntent);
    }

    private Album rc2Album(RC rc) {
        // Only albumid and cid are copied; other Album fields keep their defaults.
        Album album = new Album();
        album.albumid = rc.albumid;
        album.cid = rc.cid;
        return album;
    }
}
