/*
 * Stand-in (not the real library) for the P2P download library's native entry: only its data
 * block, which JNIP2PHadler.seekRead fills.
 */
package com.baidu.video.download;

public class JNIP2P {

	public class Block {
		public byte[] szBuffer;
	}
}
