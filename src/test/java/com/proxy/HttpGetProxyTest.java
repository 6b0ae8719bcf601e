package com.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welvavia.com.TestSupport;

import stubserver.Media;

/**
 * P2P 本地代理：先预缓冲 1 MiB 到文件，播放器的 Range 请求先从文件、再从 P2P 任务取数据
 */
@RunWith(RobolectricTestRunner.class)
public class HttpGetProxyTest {

    private volatile int mPrebuffered;
    private byte[] mBody;

    @Test
    public void rangesAreServedFromPrebufferThenP2P() throws Exception {
        TestSupport.startServer();
        HttpGetProxy proxy = new HttpGetProxy(RuntimeEnvironment.getApplication());
        proxy.addTaskInfoListen(new HttpGetProxy.TaskInfoListen() {
            public void onCreatError(int errorCode) {
            }

            public int prebufferInfo(int readSize, int prebufferSize, boolean readEnd) {
                if (readEnd) {
                    mPrebuffered = readSize;
                }
                return 0;
            }

            public void onCommpleteInit() {
            }

            public void getOnloadState(int loadSize, int needReadSize) {
            }
        });
        assertEquals("http://127.0.0.1:5001/bd103.mp4",
                proxy.getLocalURL("bdhd://1200000|9f1c0e7a5b3d4c2e8a6f0b1d2c3e4f50|bd103.mp4"));
        proxy.asynStartProxy();
        try {
            TestSupport.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return mPrebuffered > 0;
                }
            });
            assertEquals(1024 * 1024, mPrebuffered);
            assertEquals(1024 * 1024, new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "pps/bd103.mp4").length());

            // 从预缓冲文件里开始，越过它的末尾，由 P2P 任务接着给
            byte[] file = Media.mp4(80000, 1200000);
            String part = get("Range: bytes=1048000-\r\n");
            assertTrue(part, part.startsWith("HTTP/1.1 206 Partial Content\r\n"));
            assertTrue(part, part.contains("Content-Length: 152000\r\n"));
            assertTrue(part, part.contains("Content-Range: bytes 1048000-1199999/1200000\r\n"));
            assertArrayEquals(Arrays.copyOfRange(file, 1048000, file.length), mBody);
        } finally {
            proxy.stopProxy();
        }
    }

    /** 超过 2 GiB 的 Range 起点照样读出来 */
    @Test
    public void rangeStartBeyondTwoGiBIsRead() {
        HttpParser.ProxyRequest request = new HttpParser("127.0.0.1", 5001).getProxyRequest(
                "GET /bd103.mp4 HTTP/1.1\r\nRange: bytes=3000000000-\r\nConnection: keep-alive\r\n\r\n".getBytes());
        assertEquals(3000000000L, request._rangePosition);
    }

    /** 像播放器那样发一个 GET，返回响应头，正文放进 mBody */
    private String get(String range) throws Exception {
        Socket socket = new Socket("127.0.0.1", 5001);
        try {
            socket.getOutputStream().write(("GET /bd103.mp4 HTTP/1.1\r\nHost: 127.0.0.1:5001\r\n" + range
                    + "Connection: keep-alive\r\n\r\n").getBytes("ISO-8859-1"));
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            String all = new String(out.toByteArray(), "ISO-8859-1");
            int end = all.indexOf("\r\n\r\n") + 4;
            mBody = Arrays.copyOfRange(out.toByteArray(), end, out.size());
            return all.substring(0, end);
        } finally {
            socket.close();
        }
    }
}
