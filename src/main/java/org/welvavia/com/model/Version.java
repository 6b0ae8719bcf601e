/*
 * Holds update fields and prints them as Version [type=..., changes=..., newversion=..., url=...].
 */
package org.welvavia.com.model;

/** APK版本信息 */
public class Version {
	// 更新类型
	public int type = 0;
	// 简短信息
	public String changes;
	// 新版本名
	public String newversion;
	// 下载地址
	public String url;

	@Override
	public String toString() {
		return "Version [type=" + type + ", changes=" + changes
				+ ", newversion=" + newversion + ", url=" + url + "]";
	}
}
