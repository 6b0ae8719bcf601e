package org.welvavia.com.model;

import java.util.List;

/**
 * 搜索列表
 *
 */
public class SearchResult {
	/**
	 * Plain holder that is not Parcelable, so it cannot be put into a Bundle as is.
	 */
	public String src;                //数据源
	public String pic; 		          //图片连接地址
	public long albumid;			  //专辑ID
	public String name; 		      //专辑名称
	public String desc; 		      //描述
	public List<Tv> mTvList; 		  //tv列表
	public int reqtype;
}
