/*
 * Stand-in (not the real library) for the hardware decoder interface that HardWareDecodeInfos
 * loads from a dex file.
 */
package com.media.ffmpeg;

public interface MediaDecoder {

	/** 硬解的 profile */
	int getCapbility();
}
