/*
 * Holds a list of Album entries plus paging state, starting at pn 0 with hasNext 1.
 */
package org.welvavia.com.model;

import java.util.ArrayList;
import java.util.List;

public class TopList {

	// 页码
	public int pn = 0;

	// 还有没有数据
	public int hasNext = 1;

	// 请求榜单得到的假时间
	public long ts = 0;

	public int cid;

	public List<Album> aList = new ArrayList<Album>();

}
