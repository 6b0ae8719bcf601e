/*
 * Wraps the player's socket and writes buffers to it, flushing after each write so the bytes go
 * out at once.
 */
package com.proxy;

import java.io.IOException;
import java.net.Socket;

/**
 * 向播放器的连接写数据
 */
public class HttpGetProxyUtils {
    private Socket mSckPlayer;

    public HttpGetProxyUtils(Socket sckPlayer) {
        this.mSckPlayer = sckPlayer;
    }

    /**
     * Writes only the first length bytes of the array and leaves the socket open.
     */
    public void sendToMP(byte[] bytes, int length) throws IOException {
        mSckPlayer.getOutputStream().write(bytes, 0, length);
        mSckPlayer.getOutputStream().flush();
    }
}
