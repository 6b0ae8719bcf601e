/*
 * Shared gesture mode codes, a seek cap, and static threshold arrays that implementers fill in
 * initParams.
 */
package org.welvavia.com.listener;

public interface GestureDetectorParams {

	static int DEFAULT = 0;
	static int UPDATE_VOLUMN = 1;
	static int UPDATE_SEEK = 2;
	static int SHOW_PANEL = 3;
	static int CHANGE_VIDEOSIZE = 4;
	
	static int SEEK_TIME = 60;
	
	static int[] porParams = new int[3];
	static int[] landParams = new int[3];
	void initParams();
}
