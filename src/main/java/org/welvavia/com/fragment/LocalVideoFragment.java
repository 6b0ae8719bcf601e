/*
 * Lists the local video files of one directory and plays the one the user taps. refreshFragment
 * either starts a background MediaScanner over external storage or, once the shared DataController
 * singleton holds both the directory list and the list of all videos, fills the adapter with the
 * videos of mCurrentFileDir. If no directory has been chosen, it uses the first one. The scanner
 * reports through mHandler: progress messages update the loading text, and the finish message runs
 * finishScan. finishScan selects the first directory, refreshes the list, asks MainActivity to
 * refresh its directory view and stores both lists through the database operators. A delete
 * message on mHandler carries a LocalVideoInfo and opens a confirm dialog before the file, the
 * DataController entry and the database row are removed.
 */
package org.welvavia.com.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;

import org.welvavia.com.MainActivity;
import org.welvavia.com.PlayerActivity;
import org.welvavia.com.R;
import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.adapter.LocalVideoAdapter;
import org.welvavia.com.dbase.LocalDirDBOperator;
import org.welvavia.com.dbase.LocalVideoDBOperator;
import org.welvavia.com.image.ImageCache;
import org.welvavia.com.image.ImageFetcher;
import org.welvavia.com.localdata.MediaScanner;
import org.welvavia.com.model.LocalDir;
import org.welvavia.com.model.LocalVideoInfo;
import org.welvavia.com.player.DataController;
import org.welvavia.com.stat.BaiduStatisController;
import org.welvavia.com.utils.StringUtils;

public class LocalVideoFragment extends BaseFragment {

    private LocalVideoAdapter mLocalVideoAdapter;
    private ListView mListView;
    private MediaScanner mMediaScanner;
    /**
     * Path of the folder the scanner writes its images into, taken from the disk cache dir named
     * "localImage" when scan() runs.
     */
    private String mLocalImageFile;
    /**
     * The directory whose videos are shown. It is null until setCurrentData is called or
     * refreshFragment falls back to directory index 0.
     */
    private LocalDir mCurrentFileDir;

    /**
     * Set only by the one-argument constructor. With the no-argument constructor it stays null and
     * is passed to the adapter as null.
     */
    private ImageFetcher mImageFetcher;

    public LocalVideoFragment() {
        setResouceLayoutId(R.layout.local_video_fragment);
    }

    public LocalVideoFragment(ImageFetcher fetcher) {
        setResouceLayoutId(R.layout.local_video_fragment);
        mImageFetcher = fetcher;
    }

    @Override
    public void initLayout(View mView) {
        super.initLayout(mView);
        mListView = (ListView) mView.findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A long press sets the adapter flag. The next tap only clears that flag and does
                // not open the player, so one tap is taken up after each long press.
                if (mLocalVideoAdapter != null && mLocalVideoAdapter.getFlag()) {
                    mLocalVideoAdapter.setFlag(false);
                    return;
                }
                // The player's current position is set from getIndexOfAll, which is given the
                // item's from value and its position in this directory's list. This happens before
                // the player activity starts.
                DataController.getInstance().setCurrentPosition(DataController.getInstance().getIndexOfAll(((LocalVideoInfo) mLocalVideoAdapter.getItem(position)).from, position));
                Intent mIntent = new Intent(getActivity(), PlayerActivity.class);
                mIntent.putExtra("videoinfo", ((LocalVideoInfo) mLocalVideoAdapter.getItem(position)));
                // Sets the class loader that is used when the LocalVideoInfo extra is
                // unmarshalled.
                mIntent.setExtrasClassLoader(LocalVideoInfo.class.getClassLoader());
                startActivity(mIntent);

            }
        });

        //添加长按点击
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                if (mLocalVideoAdapter != null) {
                    mLocalVideoAdapter.setFlag(true);
                }

                // Returning true consumes the long press, so no item click is dispatched for the
                // same touch.
                return true;
            }
        });

    }

    /**
     * Replaces the shown directory and refreshes at once. initLayout must already have run,
     * because refreshFragment uses mListView.
     */
    public void setCurrentData(LocalDir currentDir) {
        mCurrentFileDir = currentDir;
        refreshFragment();
    }


    @Override
    public void refreshFragment() {
        if (mLocalVideoAdapter == null) {
            // The adapter is created on the first refresh and gets mHandler so that it can send
            // messages back to this fragment.
            mLocalVideoAdapter = new LocalVideoAdapter(mImageFetcher, mHandler);
            mListView.setAdapter(mLocalVideoAdapter);
        }

        // While a scan is running, only the loading view is shown. Returning here keeps a second
        // refresh from starting another scan.
        if (getStatus() == LOADING_STATUS.STATUS_LOADING) {
            showOrHiddenLoading(true);
            mListView.setVisibility(View.GONE);
            return;
        }
        // A null list means nothing has been loaded yet, so a scan starts. An empty but non-null
        // list does not start a scan.
        if (DataController.getInstance().getDirfileList() == null || DataController.getInstance().getAllLocalVideo() == null) {
            scan();
        } else {
            showOrHiddenLoading(false);
            mListView.setVisibility(View.VISIBLE);
            if (mCurrentFileDir == null) {
                mCurrentFileDir = DataController.getInstance().getFileDir(0);
            }
            // A directory with an empty dirname leaves the adapter's current contents as they are.
            if (mCurrentFileDir != null && !StringUtils.isEmpty(mCurrentFileDir.dirname)) {
                mLocalVideoAdapter.setData(DataController.getInstance().getListVideoInfos(mCurrentFileDir.dirname));
                mLocalVideoAdapter.notifyDataSetChanged();
                if (mListView.getAdapter() == null) {
                    mListView.setAdapter(mLocalVideoAdapter);
                }
            }

        }
    }

    /**
     * Needs mLocalVideoAdapter to exist, since it is cleared below, so refreshFragment must have
     * run first. The status is set to loading first so that refreshes during the scan return
     * early.
     */
    public void scan() {
        setStatus(LOADING_STATUS.STATUS_LOADING);
        showOrHiddenLoading(true);
        mListView.setVisibility(View.GONE);
        changeLoadingText(R.string.text_media_scan, 0, 0);
        mLocalVideoAdapter.setData(null);
        mLocalVideoAdapter.notifyDataSetChanged();
        mLocalImageFile = ImageCache.getDiskCacheDir(getCurrentActivity(), "localImage").getPath();
        File mImageFile = new File(mLocalImageFile);
        // Creates the image folder, including any missing parents, before the scanner writes into
        // it.
        if (!mImageFile.exists())
            mImageFile.mkdirs();
        // A scanner is started only when no scanner object is held. finishScan releases it once
        // its thread has ended.
        if (mMediaScanner == null) {
            // The scan begins at the root of external storage, puts images into mLocalImageFile
            // and reports its progress and its end to mHandler.
            mMediaScanner = new MediaScanner(Environment.getExternalStorageDirectory().getAbsolutePath(), mLocalImageFile, mHandler);
            mMediaScanner.start();
        }
    }


    private void finishScan() {
        // mMediaScanner is cleared only if the scanner thread has ended. If the thread is still alive
        // here, later scan() calls will not start a new scanner.
        if (!mMediaScanner.isAlive()) {
            mMediaScanner = null;
        }
        setStatus(LOADING_STATUS.STATUS_LOADING_FINISH);
        // When no directory was found, a no-result view is shown. Otherwise the first directory is
        // selected and the list is refreshed.
        if (DataController.getInstance().getDirfileList() == null || DataController.getInstance().getDirfileList().size() <= 0) {
            showNoResult(R.string.text_media_none);
        } else {
            mCurrentFileDir = DataController.getInstance().getFileDir(0);
            refreshFragment();
            if (getActivity() != null) {
                ((MainActivity) getActivity()).reFreshLocalFileDirFragment();
            }
        }
        // Both lists are written back to the database after every finished scan, in either branch
        // above.
        new LocalVideoDBOperator(WelvaViaApplication.getContext()).saveOrUpadate(DataController.getInstance().getAllLocalVideo());
        new LocalDirDBOperator(WelvaViaApplication.getContext()).saveOrUpadate(DataController.getInstance().getDirfileList());
    }


    /**
     * The handler has no explicit Looper, so messages from the scanner thread are handled on the
     * thread that created this fragment. Codes 1 and 2 both pass arg1 and arg2 to the loading
     * text.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                case 2:
                    // scan progress
                    changeLoadingText(R.string.text_media_scan, msg.arg1, msg.arg2);
                    break;
                case 3:
                    // scan finished
                    finishScan();
                    break;
                case 4:
                    // delete requested for msg.obj
                    doDelete((LocalVideoInfo) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private void doDelete(final LocalVideoInfo vi) {
        // A statistics event is logged as soon as deletion is requested. Nothing is removed unless
        // the user confirms.
        BaiduStatisController.onEvent(getActivity(), "btn_delete", "本地文件-删除");
        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.dialog))
                .setIcon(R.drawable.icon)
                .setMessage(R.string.text_delete_confirm)
                .setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Steps run in this order: the file on disk, the in-memory entry, the
                        // database row, then the adapter is reloaded from DataController for
                        // mCurrentFileDir.
                        deleteFile(vi.path);
                        DataController.getInstance().deleteLocalVideoInfo(vi);
                        new LocalVideoDBOperator(getActivity()).delete(vi);
                        mLocalVideoAdapter.setData(DataController.getInstance().getListVideoInfos(mCurrentFileDir.dirname));
                        mLocalVideoAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.text_cancle, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

    }


    /**
     * Removes the file if it exists. The result is true in every case, so it reports no outcome.
     */
    private boolean deleteFile(String path) {
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }

        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
