/*
 * Holds the app's in-memory catalogue and playback state behind one shared instance: categories,
 * albums per category, favorites keyed by album id, playback records, local directories and their
 * videos, plus the current positions. Almost every field is static, so the state lasts for the
 * process and is shared by all callers; only the category-to-album map belongs to the instance.
 * Local videos flow from addFileDir and addVideoInfo into getAllLocalVideo, which flattens them in
 * directory order, and getIndexOfAll and getNextLocalVideoInfo then walk that flat list through
 * mCurrentLocalPosition.
 */
package org.welvavia.com.player;

import android.content.Context;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.welvavia.com.dbase.AlbumDBOperator;
import org.welvavia.com.dbase.CategoryDBOperator;
import org.welvavia.com.dbase.FavorDBOperator;
import org.welvavia.com.dbase.LocalDirDBOperator;
import org.welvavia.com.dbase.LocalVideoDBOperator;
import org.welvavia.com.dbase.RecoderDBOperator;
import org.welvavia.com.model.Album;
import org.welvavia.com.model.Category;
import org.welvavia.com.model.Favor;
import org.welvavia.com.model.LocalDir;
import org.welvavia.com.model.LocalVideoInfo;
import org.welvavia.com.model.RC;
import org.welvavia.com.model.TopList;
import org.welvavia.com.model.VideoInfo;
import org.welvavia.com.utils.StringUtils;

public class DataController {

	private static DataController _instance;

	private static List<RC> mRCList;

	private static List<Category> mCategoryList;

	private HashMap<Integer, TopList> mCategroyAlbumMap;

	private static int mCurrentTVPosition;

	private static int mCurrentAlbumPosition;

	private static VideoInfo mCurrentVideoInfo;

	private static int mCid;

	private static HashMap<String, List<Parcelable>> mLocalVideo;

	private static List<Parcelable> mAllLocalVideo;

	private static List<LocalDir> mLocalFileDir;

	/**
	 * -1 means no local video is selected, so the first getNextLocalVideoInfo call lands on index
	 * 0.
	 */
	private static int mCurrentLocalPosition = -1;

	private static HashMap<Long, Favor> mFavorMap;

	private static HashMap<String, RC> mLocalRCList;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized DataController getInstance() {
		if (_instance == null) {
			_instance = new DataController();
		}
		return _instance;
	}

	/**
	 * load all datas from database
	 * 
	 * @param mContext
	 */
	public void initData(Context mContext) {
		// The loads run in this fixed order on the caller's thread; their return values are not
		// kept here.
		new LocalDirDBOperator(mContext).getLocalDirList();
		new CategoryDBOperator(mContext).getCategoryList();
		new LocalVideoDBOperator(mContext).getVideoList();
		new AlbumDBOperator(mContext).getAlbumList();
		new RecoderDBOperator(mContext).getRCList();
		new FavorDBOperator(mContext).getFavorList();
	}

	public void addFavor(Favor fObj) {
		if (mFavorMap == null) {
			mFavorMap = new HashMap<Long, Favor>();
		}
		// A later favor with the same albumid replaces the earlier one.
		mFavorMap.put(fObj.albumid, fObj);
	}

	public Favor getFavorByAlbumId(long aid) {
		if (mFavorMap == null || !mFavorMap.containsKey(aid)) {
			return null;
		}
		return mFavorMap.get(aid);
	}

	public HashMap<Long, Favor> getFavorMap() {
		return mFavorMap;
	}

	public void addLocalRC(RC rc) {
		if (mLocalRCList == null) {
			mLocalRCList = new HashMap<String, RC>();
		}
		// Local records are keyed by name, so a new record with the same name overwrites the old
		// one.
		mLocalRCList.put(rc.name, rc);
	}

	public void addRC(RC rc) {
		if (mRCList == null) {
			mRCList = new ArrayList<RC>();
		}
		// Keeps at most one record per albumid and cid pair and moves the newest to the front:
		// with [A, B, C] and a new B', the old B is removed and the list becomes [B', A, C]. The
		// break right after remove ends the loop before the iterator can see the changed list.
		for (RC oldRc : mRCList) {
			if (oldRc.albumid == rc.albumid && oldRc.cid == rc.cid) {
				mRCList.remove(oldRc);
				break;
			}
		}
		mRCList.add(0, rc);
	}

	public RC getRCByAlbumId(long aid, int cid) {
		if (mRCList == null || mRCList.size() == 0) {
			return null;
		}
		// Because addRC removes duplicates, at most one record matches a given albumid and cid.
		for (RC rc : mRCList) {
			if (rc.albumid == aid && rc.cid == cid) return rc;
		}
		return null;
	}

	public RC getRCByName(String name) {
		if (mLocalRCList == null || mLocalRCList.size() == 0) {
			return null;
		}
		if (mLocalRCList.containsKey(name)) {
			return mLocalRCList.get(name);
		}
		return null;
	}

	public HashMap<String, RC> getLocalRCList() {
		return mLocalRCList;
	}

	public List<RC> getRCList() {
		return mRCList;
	}

	public void setCategoryList(List<Category> cList) {
		mCategoryList = cList;
	}

	public List<Category> getCategoryList() {
		return mCategoryList;
	}

	public void setCurrentVideoInfo(VideoInfo mCurrentVideoInfo) {
		DataController.mCurrentVideoInfo = mCurrentVideoInfo;
	}

	public VideoInfo getCurrentVideoInfo() {
		return mCurrentVideoInfo;
	}

	public int getCurrentTVPosition() {
		return mCurrentTVPosition;
	}

	public void setCurrentTVPosition(int index) {
		mCurrentTVPosition = index;
	}

	public int getCurrentAlbumPosition() {
		return mCurrentAlbumPosition;
	}

	public TopList getListAlbumByCid(int cid) {
		if (mCategroyAlbumMap == null || !mCategroyAlbumMap.containsKey(cid)) {
			return null;
		}
		return mCategroyAlbumMap.get(cid);
	}

	public Parcelable getAlbumInfoByIndex(int cid, int index) {
		Parcelable mAlbum = null;
		if (mCategroyAlbumMap == null || !mCategroyAlbumMap.containsKey(cid)) {
			return mAlbum;
		}
		TopList tList = mCategroyAlbumMap.get(cid);
		// Only an index inside the list records mCid and mCurrentAlbumPosition; an index at or
		// past the end returns null and leaves both unchanged.
		if (tList.aList.size() > index) {
			mCid = cid;
			mCurrentAlbumPosition = index;
			mAlbum = tList.aList.get(index);
		}
		return mAlbum;
	}

	public int getCurrentCategory() {
		// With a current video the category comes from it; otherwise it is the cid from the last
		// successful getAlbumInfoByIndex, or 0 if there was none.
		return mCurrentVideoInfo == null ? mCid : mCurrentVideoInfo.cid;
	}

	public void addAlbumList(TopList topList) {
		if (mCategroyAlbumMap == null) {
			mCategroyAlbumMap = new HashMap<Integer, TopList>();
		}
		// A TopList with a null aList is ignored, so any existing entry for that cid stays.
		if (topList.aList != null) {
			mCategroyAlbumMap.put(topList.cid, topList);
		}
	}

	public void addAlbum(int cid, Album album) {
		if (mCategroyAlbumMap == null) {
			mCategroyAlbumMap = new HashMap<Integer, TopList>();
		}
		// The map key is the cid argument, while a newly made TopList takes its cid from the
		// album; later albums for the same key are appended to that list.
		if (!mCategroyAlbumMap.containsKey(cid)) {
			TopList topList = new TopList();
			topList.cid = album.cid;
			mCategroyAlbumMap.put(cid, topList);
		}
		mCategroyAlbumMap.get(cid).aList.add(album);
	}

	public HashMap<Integer, TopList> getCategoryAlbumMap() {
		return mCategroyAlbumMap;
	}

	public void initLocalVideo() {
		// The existing map is emptied in place, so any reference to it held elsewhere sees the
		// cleared contents.
		if (mLocalVideo == null) {
			mLocalVideo = new HashMap<String, List<Parcelable>>();
		} else {
			mLocalVideo.clear();
		}
	}

	public void addVideoInfo(String fileDir, LocalVideoInfo vi) {
		// An empty map is replaced as well as a null one, so the first video added after
		// initLocalVideo goes into a fresh map.
		if (mLocalVideo == null || mLocalVideo.size() == 0) {
			mLocalVideo = new HashMap<String, List<Parcelable>>();
		}
		// Videos are grouped by fileDir and kept in insertion order.
		if (!mLocalVideo.containsKey(fileDir)) {
			mLocalVideo.put(fileDir, new ArrayList<Parcelable>());
		}
		mLocalVideo.get(fileDir).add(vi);
	}

	public void addFileDir(String fileDir, String path) {
		if (mLocalFileDir == null) {
			mLocalFileDir = new ArrayList<LocalDir>();
		}
		LocalDir localDir = new LocalDir();
		localDir.dirname = fileDir;
		localDir.path = path;
		// Directories are unique by dirname: a second call with a known dirname is ignored even if
		// its path differs.
		if (mLocalFileDir.size() > 0) {
			for (LocalDir mDir : mLocalFileDir) {
				if (mDir.dirname.equals(localDir.dirname)) return;
			}
			mLocalFileDir.add(localDir);
		} else {
			mLocalFileDir.add(localDir);
		}
	}

	public List<Parcelable> getAllLocalVideo() {
		if (mLocalFileDir == null || mLocalVideo == null) return null;
		// The flat list is built once and reused while it is non-empty; after clearData, or when
		// the result was empty, it is rebuilt on the next call.
		if (mAllLocalVideo == null || mAllLocalVideo.size() == 0) {
			mAllLocalVideo = new ArrayList<Parcelable>();
			// dirs without videos are dropped from the dir list
			Iterator<LocalDir> iterator = mLocalFileDir.iterator();
			while (iterator.hasNext()) {
				LocalDir dir = iterator.next();
				// The order follows mLocalFileDir, the same order getIndexOfAll adds up.
				if (mLocalVideo.containsKey(dir.dirname)) {
					mAllLocalVideo.addAll(mLocalVideo.get(dir.dirname));
				} else {
					iterator.remove();
				}
			}
		}
		return mAllLocalVideo;
	}

	public LocalDir getFileDir(int index) {
		// Any index at or past the size gives null.
		if (mLocalFileDir == null || mLocalFileDir.size() <= index) {
			return null;
		}
		return mLocalFileDir.get(index);
	}

	public void setDirFileList(List<LocalDir> mLocalFileDir) {
		DataController.mLocalFileDir = mLocalFileDir;
	}

	public List<LocalDir> getDirfileList() {
		if (mLocalFileDir == null) return null;
		return mLocalFileDir;
	}

	public List<Parcelable> getListVideoInfos(String key) {
		if (StringUtils.isEmpty(key) || mLocalVideo == null
				|| !mLocalVideo.containsKey(key)) {
			return null;
		}
		return mLocalVideo.get(key);
	}

	public void deleteLocalVideoInfo(LocalVideoInfo localVideoInfo) {
		// The video is removed from both the flat list and the list of its directory, found
		// through its from field, so the two views agree.
		if (mAllLocalVideo != null && mAllLocalVideo.size() > 0)
			mAllLocalVideo.remove(localVideoInfo);
		mLocalVideo.get(localVideoInfo.from).remove(localVideoInfo);
	}

	/**
	 * 查找当前播放视频在总的视频中的位置
	 * 
	 * @return
	 */
	public int getIndexOfAll() {
		return mCurrentLocalPosition;
	}

	public void setCurrentPosition(int index) {
		mCurrentLocalPosition = index;
	}

	public int getIndexOfAll(String key, int index) {
		int position = 0;
		// Adds the video counts of the directories before key, then the index within key: with A
		// (3 videos), B (2) and key C at index 1, the result is 3 + 2 + 1 = 6, its position in
		// getAllLocalVideo. If key is not found, the total for all directories is returned.
		for (LocalDir dir : mLocalFileDir) {
			if (dir.dirname.equals(key)) {
				position += index;
				break;
			} else {
				position += mLocalVideo.get(dir.dirname).size();
			}
		}
		return position;
	}

	/**
	 * 获取下一个本地视频
	 * 
	 * @return
	 */
	public LocalVideoInfo getNextLocalVideoInfo() {
		// The position moves before the read, so from -1 the first call returns index 0; past the
		// end it returns null while the position keeps growing.
		mCurrentLocalPosition++;
		return mCurrentLocalPosition < mAllLocalVideo.size() ? (LocalVideoInfo) mAllLocalVideo
				.get(mCurrentLocalPosition) : null;
	}

	/**
	 * clear local video datas
	 */
	public void clearData() {
		// Contents are cleared in place and the collections stay non-null, so getAllLocalVideo
		// afterwards returns an empty list rather than null.
		if (mLocalFileDir != null)
			mLocalFileDir.clear();
		if (mLocalVideo != null)
			mLocalVideo.clear();
		if (mAllLocalVideo != null)
			mAllLocalVideo.clear();
	}

	/**
	 * 清空当前视频信息并重置剧集位置
	 */
	public void destoryVideoInfo() {
		// The album position and mCid are left as they were, so getCurrentCategory then falls back
		// to mCid.
		if (mCurrentVideoInfo != null) {
			mCurrentVideoInfo = null;
		}
		mCurrentTVPosition = 0;
	}

}
