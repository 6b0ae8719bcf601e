/*
 * Turns server JSON responses into model objects, and stores most of them in shared state rather
 * than returning them. Login init writes p2p and library settings into
 * WelvaViaApplication.mProfile and returns upgrade info. Tags and album pages go into the
 * DataController singleton, and detail responses fill the controller's current VideoInfo one page
 * at a time. Resource and search results are returned to the caller. The read helpers at the end
 * absorb missing keys, null objects and type mismatches, so a bad field usually becomes 0, an
 * empty string or null instead of an exception.
 */
package org.welvavia.com.http;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welvavia.com.WelvaViaApplication;
import org.welvavia.com.model.Album;
import org.welvavia.com.model.Category;
import org.welvavia.com.model.SoFile;
import org.welvavia.com.model.Source;
import org.welvavia.com.model.TopList;
import org.welvavia.com.model.Tv;
import org.welvavia.com.model.Version;
import org.welvavia.com.model.VideoInfo;
import org.welvavia.com.player.DataController;
import org.welvavia.com.utils.SharedPreferencesFactory;
import org.welvavia.com.utils.StringUtils;

/**
 * 
 * @description : 解析JSON的工具类
 * 
 */
public class ParseJson {

	/**
	 * 
	 * @description : 解析初始化login
	 * @param content
	 * @return
	 */
	public static Version parseInitLogin(String content) {
		JSONObject json = null;
		// Unparseable content returns null, which is the same result as a rejected or version-less
		// response, so callers cannot tell these cases apart.
		try {
			json = new JSONObject(content);
		} catch (Exception e) {
			return null;
		}
		try {
			// readObj turns a missing or null parent into null. readInt on a null header then
			// yields 0, which passes the respcode check below.
			JSONObject response = readObj(json, "response");
			JSONObject header = readObj(response, "header");
			JSONObject initapp = readObj(response, "initapp");
			int respCode = readInt(header, "respcode");
			if (respCode != 0) {
				return null;
			}
			// 解析p2p相关字段
			WelvaViaApplication.mProfile.open_p2p = readInt(initapp, "open_p2p", 0);
			WelvaViaApplication.mProfile.p2p_pa = readInt(initapp, "open_pa", 3);
			WelvaViaApplication.mProfile.soup = readInt(initapp, "soup", 0);
			// Only when soup is 1 is the so string run through StringUtils.decoding and parsed as
			// a second JSON document. Its so object carries ver and a lib array of library
			// entries.
			if (WelvaViaApplication.mProfile.soup == 1) {
				String so = readString(initapp, "so", "");
				so = StringUtils.decoding(so);
				JSONObject soJSON = readObj(new JSONObject(so), "so");
				WelvaViaApplication.mProfile.version_so = readString(soJSON, "ver");
				JSONArray list = readArr(soJSON, "lib");
				// The list is replaced on each such response. An entry is skipped when contains
				// reports an equal SoFile already present, so this dedup depends on SoFile's
				// equality.
				WelvaViaApplication.mProfile.soFileArr = new ArrayList<SoFile>();
				for (int i = 0; i < list.length(); i++) {
					SoFile soFile = new SoFile();
					// getJSONObject and getString throw on a missing field. The catch below then
					// returns null, and the partly filled soFileArr stays in the profile.
					JSONObject item = list.getJSONObject(i);
					soFile.name_so = item.getString("name");
					soFile.url_so = item.getString("url");
					soFile.crc_so = item.getString("crc");
					if (!WelvaViaApplication.mProfile.soFileArr.contains(soFile)) {
						WelvaViaApplication.mProfile.soFileArr.add(soFile);
					}
				}
			}
			// 解析升级信息
			if (initapp.has("version")) {
				Version version = new Version();
				JSONObject versionJSON = readObj(initapp, "version");
				if (versionJSON != null) {
					version.newversion = readString(versionJSON, "newversion");
					version.type = readInt(versionJSON, "type");
					version.url = readString(versionJSON, "url");
					version.changes = readString(versionJSON, "changes");
					return version;
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * 
	 * @description : 标签
	 * @param content
	 * @return
	 */
	public static boolean parseTags(String content) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(content);
			// A missing ts reads as 0. The saved value is what URLContainer.getTagsAPI sends and
			// hashes on the next tags request.
			long ts = readLong(obj, "ts");
			if (ts != SharedPreferencesFactory.get("KEY_CATEGORY_TIME", 0L)) {
				SharedPreferencesFactory.set("KEY_CATEGORY_TIME", ts);
			}
			// Without topList the method returns false, leaving the controller's categories
			// untouched, though ts has already been saved.
			JSONArray jlist = readArr(obj, "topList");
			if (jlist != null) {
				List<Category> cateList = new ArrayList<Category>();
				for (int i = 0; i < jlist.length(); i++) {
					Category cate = new Category();
					// Local ids start at 2: element 0 gets 2, element 1 gets 3. cid keeps the
					// server id.
					cate.id = i + 2;
					cate.cid = readInt((JSONObject) jlist.get(i), "id");
					cate.categoryName = readString((JSONObject) jlist.get(i), "name");
					cate.pic = readString((JSONObject) jlist.get(i), "img");
					cateList.add(cate);
				}
				// Replaces the controller's whole category list instead of merging into it.
				DataController.getInstance().setCategoryList(cateList);
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 
	 * @description : 专辑列表
	 * @param json
	 */
	public static void parseTopList(String json) {
		try {
			JSONObject result = new JSONObject(json);
			// Nothing is changed unless rCode equals HttpRequestManager.SUCCESS.
			if (readInt(result, "rCode") == HttpRequestManager.SUCCESS) {
				int cid = readInt(result, "cid");
				// Pages for a cid accumulate in the TopList the controller already holds for it. A
				// new TopList is used when there is none.
				TopList data = DataController.getInstance().getListAlbumByCid(cid);
				if (data == null) {
					data = new TopList();
				}
				// pn is advanced once per successful response rather than read from the JSON. The
				// album list is cleared only when pn reaches 1.
				data.pn++;
				data.cid = readInt(result, "cid");
				data.ts = readLong(result, "ts");
				// A zero or missing ts is replaced by the current time.
				if (data.ts == 0) {
					data.ts = System.currentTimeMillis();
				}
				data.hasNext = readInt(result, "hasMore");
				if (data.pn == 1) {
					data.aList.clear();
				}
				// The TopList is handed to the controller before albums are parsed, so it is
				// stored even when this page holds none.
				DataController.getInstance().addAlbumList(data);
				// An empty or missing aLlist array forces hasNext to 0, overriding the hasMore
				// value read above.
				JSONArray alist = readArr(result, "aLlist");
				if (data != null) {
					if (alist != null && alist.length() != 0) {
						for (int i = 0; i < alist.length(); i++) {
							Album entry = new Album();
							// id is the position within this page starting at 1, so it restarts on
							// every page. albumid holds the server id.
							entry.id = i + 1;
							entry.albumid = readLong((JSONObject) alist.get(i), "id");
							entry.type = readInt((JSONObject) alist.get(i), "type");
							entry.score = StringUtils.toFloat(readString((JSONObject) alist.get(i), "score"), 0);
							entry.pic = readString((JSONObject) alist.get(i), "pic");
							entry.name = readString((JSONObject) alist.get(i), "name");
							entry.desc = readString((JSONObject) alist.get(i), "desc");
							entry.cid = data.cid;
							DataController.getInstance().addAlbum(cid, entry);
						}
					} else {
						data.hasNext = 0;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @description : 解析详情
	 * @param json
	 * @param pn
	 * @return
	 */
	public static int parseDetail(String json, int pn) {
		// Returns the rCode, or 0 when the text is not JSON or has no rCode.
		int code = 0;
		try {
			JSONObject result = new JSONObject(json);
			code = readInt(result, "rCode");
			if (readInt(result, "rCode") == HttpRequestManager.SUCCESS) {// 只有请求成功，才按照请求页论进行相应修改内存数据。
				// A new VideoInfo is built only when none exists or its id differs from the
				// response's id. Later pages of the same video keep the object and only add
				// episodes.
				if (DataController.getInstance().getCurrentVideoInfo() == null || (DataController.getInstance().getCurrentVideoInfo() != null
						&& DataController.getInstance().getCurrentVideoInfo().id != readLong(result, "id"))) {// 如果当前播放数据不存在，或者当前播放视频和接收数据不对应
					DataController.getInstance().setCurrentVideoInfo(new VideoInfo());
					DataController.getInstance().getCurrentVideoInfo().id = readLong(result, "id");
					DataController.getInstance().getCurrentVideoInfo().pic = readString(result, "pic");
					DataController.getInstance().getCurrentVideoInfo().name = readString(result, "name");
					DataController.getInstance().getCurrentVideoInfo().desc = readString(result, "desc");
					DataController.getInstance().getCurrentVideoInfo().score = StringUtils.toFloat(readString(result, "score", "0"), 0f);
					if (readArr(result, "actors") != null) {
						// The array text is stripped of quotes and brackets, so ["a","b"] becomes
						// a,b.
						DataController.getInstance().getCurrentVideoInfo().actors = readArr(result, "actors").toString().replace("\"", "").replace("[", "").replace("]", "");
					}
					if (readArr(result, "director") != null) {
						DataController.getInstance().getCurrentVideoInfo().director = readArr(result, "director").toString().replace("\"", "").replace("[", "").replace("]", "");
					}
					DataController.getInstance().getCurrentVideoInfo().tvSets = readInt(result, "tvSets");
					DataController.getInstance().getCurrentVideoInfo().upSets = readInt(result, "upSets");
					DataController.getInstance().getCurrentVideoInfo().wType = readInt(result, "wType");
					// The page size pz comes from the key ps.
					DataController.getInstance().getCurrentVideoInfo().pz = readInt(result, "ps");
					// The slot array is sized by wType: 1 uses upSets, 2 uses tvSets, and any
					// other value gets one slot.
					if (DataController.getInstance().getCurrentVideoInfo().wType == 1)// 更新中
						DataController.getInstance().getCurrentVideoInfo().mTVList = newTvList(DataController.getInstance().getCurrentVideoInfo().upSets);
					else if (DataController.getInstance().getCurrentVideoInfo().wType == 2)// 完结
						DataController.getInstance().getCurrentVideoInfo().mTVList = newTvList(DataController.getInstance().getCurrentVideoInfo().tvSets);
					else
						DataController.getInstance().getCurrentVideoInfo().mTVList = new Tv[1];
				}
				// hasMore is refreshed on every successful page, including pages for an already
				// loaded video.
				DataController.getInstance().getCurrentVideoInfo().hasNext = readInt(result, "hasMore");
				JSONArray tvList = readArr(result, "tvList");
				if (tvList != null) {
					for (int i = 0; i < tvList.length(); i++) {
						Tv entry = new Tv();
						entry.tvid = readInt((JSONObject) tvList.get(i), "tvId");
						entry.h5link = readString((JSONObject) tvList.get(i), "h5Link");
						entry.title = readString((JSONObject) tvList.get(i), "title");
						entry.od = readInt((JSONObject) tvList.get(i), "set");
						JSONArray surl = readArr((JSONObject) tvList.get(i), "urlList");
						if (surl != null && surl.length() > 0) {
							entry.mSrc = new ArrayList<Source>();
							for (int j = 0; j < surl.length(); j++) {
								Source source = new Source();
								source.sUrl = readString((JSONObject) surl.get(j), "sUrl");
								source.src = readString((JSONObject) surl.get(j), "src");
								entry.mSrc.add(source);
							}
						}
						// The slot is (pn - 1) * pz + i. With pz 20 and pn 2, the third entry (i
						// 2) lands in slot 22, and pn 1 fills from slot 0.
						int index = (pn - 1) * DataController.getInstance().getCurrentVideoInfo().pz + i;
						// For wType 0 each entry overwrites slot 0, so the last entry of the page
						// is the one kept.
						if (DataController.getInstance().getCurrentVideoInfo().wType == 0) {
							if (DataController.getInstance().getCurrentVideoInfo().mTVList.length > 0) {
								DataController.getInstance().getCurrentVideoInfo().mTVList[0] = entry;
							}
						} else if (index >= 0 && DataController.getInstance().getCurrentVideoInfo().mTVList.length > index) {
							DataController.getInstance().getCurrentVideoInfo().mTVList[index] = entry;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 
	 * @description : 解析碎片
	 * @param json
	 * @return
	 */
	public static Tv parseRes(String json) {
		// Returns null only when the text fails to parse as JSON. A JSON error after that returns
		// a partly filled Tv.
		Tv tv = null;
		try {
			JSONObject obj = new JSONObject(json);
			tv = new Tv();
			tv.ts = readLong(obj, "ts");
			tv.title = readString(obj, "title");
			tv.h5link = readString(obj, "h5Link");
			tv.tvid = readInt(obj, "tvId");
			tv.od = readInt(obj, "set");
			JSONArray surl = readArr(obj, "urlList");
			// mSrc stays unset when urlList is missing or empty. Sources with an empty sUrl are
			// dropped, so mSrc can also end up as an empty list.
			if (surl != null && surl.length() > 0) {
				tv.mSrc = new ArrayList<Source>();
				for (int j = 0; j < surl.length(); j++) {
					Source source = new Source();
					source.sUrl = readString((JSONObject) surl.get(j), "sUrl");
					source.src = readString((JSONObject) surl.get(j), "src");
					if (!StringUtils.isEmpty(source.sUrl))
						tv.mSrc.add(source);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tv;
	}

	/**
	 * 
	 * @description : 解析搜索结果
	 * @param json
	 * @return
	 */
	public static List<VideoInfo> parseSearch(String json) {
		// Returns null on parse failure, a non-success rCode or a missing aList. Otherwise it
		// returns a list, which may be empty.
		List<VideoInfo> mResultList = null;
		try {
			JSONObject result = new JSONObject(json);
			if (readInt(result, "rCode") == HttpRequestManager.SUCCESS) {
				JSONArray jlist = readArr(result, "aList");
				if (jlist == null)
					return null;
				mResultList = new ArrayList<VideoInfo>();
				for (int j = 0; j < jlist.length(); j++) {
					VideoInfo sr = new VideoInfo();
					sr.id = readLong((JSONObject) jlist.get(j), "aid");
					sr.pic = readString((JSONObject) jlist.get(j), "pic");
					sr.name = readString((JSONObject) jlist.get(j), "name");
					sr.src = readString((JSONObject) jlist.get(j), "src");
					sr.reqType = readInt((JSONObject) jlist.get(j), "reqType");
					sr.desc = readString((JSONObject) jlist.get(j), "desc");
					sr.wType = readInt((JSONObject) jlist.get(j), "wType");
					// pz is read from the top-level object, not the entry, so every result gets
					// the same value, defaulting to 20.
					sr.pz = readInt(result, "pz", 20);
					JSONArray tvList = readArr((JSONObject) jlist.get(j), "tvList");
					if (tvList != null) {
						// The array is sized exactly to tvList and filled in order. The title
						// comes from the key name here, whereas parseDetail reads title.
						sr.mTVList = new Tv[tvList.length()];
						for (int i = 0; i < tvList.length(); i++) {
							Tv tv = new Tv();
							tv.tvid = readInt((JSONObject) tvList.get(i), "tvId");
							tv.title = readString((JSONObject) tvList.get(i), "name");
							tv.od = readInt((JSONObject) tvList.get(i), "set");
							tv.h5link = readString((JSONObject) tvList.get(i), "h5Link");
							sr.mTVList[i] = tv;
						}
					}
					// Both counts are set to the number of episodes returned, not to any server
					// total.
					sr.tvSets = sr.mTVList.length;
					sr.upSets = sr.mTVList.length;
					mResultList.add(sr);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mResultList;
	}

	/**
	 * Clamps a negative count to 0, so a bad set count yields an empty array instead of
	 * NegativeArraySizeException.
	 */
	private static Tv[] newTvList(int size) {
		return new Tv[Math.max(size, 0)];
	}

	protected static long readLong(JSONObject jObj, String key) {
		return readLong(jObj, key, 0);
	}

	/**
	 * A null object or empty key gives the default, and a non-numeric value gives it through
	 * optLong. An absent key gives 0 whatever default is passed.
	 */
	protected static long readLong(JSONObject jObj, String key, long _defaultVal) {
		try {
			long val = _defaultVal;
			if (jObj != null && !StringUtils.isEmpty(key)) {
				if (jObj.has(key)) {
					val = jObj.optLong(key, _defaultVal);
				} else {
					// 键不存在时返回0
					val = 0;
				}
			}
			return val;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	protected static int readInt(JSONObject jObj, String key) {
		return readInt(jObj, key, 0);
	}

	/**
	 * Unlike readLong, an absent key keeps the default, which is how readInt(initapp, "open_pa",
	 * 3) yields 3.
	 */
	protected static int readInt(JSONObject jObj, String key, int _defaultVal) {
		try {
			int val = _defaultVal;
			if (jObj != null && !StringUtils.isEmpty(key)) {
				if (jObj.has(key)) {
					val = jObj.optInt(key, _defaultVal);
				}
			}
			return val;
		} catch (Exception e) {
			e.printStackTrace();
			return _defaultVal;
		}
	}

	protected static String readString(JSONObject jObj, String key) {
		return readString(jObj, key, "");
	}

	/**
	 * optString turns a non-string value into its text form. An absent key, null object or empty
	 * key gives the default.
	 */
	protected static String readString(JSONObject jObj, String key, String _defaultVal) {
		String rtnStr = _defaultVal;
		try {
			if (jObj != null && !StringUtils.isEmpty(key)) {
				if (jObj.has(key)) {
					rtnStr = jObj.optString(key, _defaultVal);
				}
			}
			return rtnStr;
		} catch (Exception e) {
			e.printStackTrace();
			return rtnStr;
		}
	}

	/**
	 * A missing key or non-object value gives null. A null jObj throws inside and is also turned
	 * into null, which lets the chained lookups in parseInitLogin run without a null check.
	 */
	protected static JSONObject readObj(JSONObject jObj, String name) {
		JSONObject obj = null;
		try {
			obj = jObj.optJSONObject(name);
		} catch (Exception e) {
			obj = null;
		}
		return obj;
	}

	/**
	 * The only non-static reader, so it needs a ParseJson instance. An index out of range or a
	 * non-object element gives null.
	 */
	protected JSONObject readObj(JSONArray jArr, int index) {
		JSONObject obj = null;
		try {
			obj = jArr.optJSONObject(index);
		} catch (Exception e) {
			obj = null;
		}
		return obj;
	}

	/**
	 * Same null handling as readObj: a missing key, non-array value or null jObj all give null.
	 */
	protected static JSONArray readArr(JSONObject jObj, String name) {
		JSONArray arr = null;
		try {
			arr = jObj.optJSONArray(name);
		} catch (Exception e) {
			arr = null;
		}
		return arr;
	}

}
