/*
 * Collects raw socket bytes in a 10 KiB buffer until it holds a complete HTTP header, either a GET
 * request or an "HTTP/1.1 " response ending in a blank line, then returns that header and empties
 * the buffer. getProxyRequest turns a GET header into a ProxyRequest with the range start and end
 * and the Connection line. Because partial data stays in the buffer between calls, each connection
 * needs its own instance.
 */
package com.proxy;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HttpParser {
    public static final String TAG = "HttpParser";
    private static final int HEADER_BUFFER_LENGTH_MAX = 1024 * 10;
    private static final String RANGE_PARAMS = "Range: bytes=";
    private static final String CONNECTION = "Connection:";
    private byte[] headerBuffer = new byte[HEADER_BUFFER_LENGTH_MAX];
    private int headerBufferLength = 0;
    private String localHost;
    private int localPort;

    public HttpParser(String lHost, int lPort) {
        localHost = lHost;
        localPort = lPort;

    }

    public void clearHttpBody() {
        headerBuffer = new byte[HEADER_BUFFER_LENGTH_MAX];
        headerBufferLength = 0;
    }

    /**
     * Returns the first complete GET header, or null while the header is still incomplete.
     */
    public byte[] getRequestBody(byte[] source, int length) {

        List<byte[]> httpRequest = getHttpBody("GET ", "\r\n\r\n", source, length);
        if (httpRequest.size() > 0) {
            return httpRequest.get(0);
        } else {
            return null;
        }
    }

    /**
     * "Range: bytes=500-999" gives start 500 and end 999, and "bytes=500-" splits to one part and
     * sets end to -1; a non-numeric start throws NumberFormatException.
     */
    public ProxyRequest getProxyRequest(byte[] requestBuffer) {
        ProxyRequest result = new ProxyRequest();
        result._body = new String(requestBuffer);
        Log.i(TAG, result._body + "=================");
        int startPos;
        int endPos;
        if (!result._body.contains(RANGE_PARAMS)) {
            result._rangePosition = 0;
        } else {
            startPos = result._body.indexOf(RANGE_PARAMS)
                    + RANGE_PARAMS.length();
            endPos = result._body.indexOf("\r\n", startPos);
            String[] s = result._body.substring(startPos, endPos).split("-");
            result._rangePosition = Long.valueOf(s[0].trim());
            if (s.length == 2) {
                if (s[1].trim().length() > 0)
                    result.end = Long.valueOf(s[1].trim());

            } else {
                result.end = -1;
            }
            result._isContainRange = true;
        }

        // Without a Connection header the request is flagged as a disconnect.
        if (result._body.contains(CONNECTION)) {
            startPos = result._body.indexOf(CONNECTION);
            endPos = result._body.indexOf("\r\n", startPos);

            result._connection = result._body.substring(startPos, endPos);
        } else {
            result._isDisconnect = true;
        }

        return result;
    }

    public List<byte[]> getResponseBody(byte[] source, int length) {
        return getHttpBody("HTTP/1.1 ", "\r\n\r\n", source, length);
    }

    /**
     * If the new bytes would reach capacity, the buffered partial header is dropped before
     * copying. The search runs over the whole buffer as a String, from the first begin marker to
     * the next end marker, and clearing after a match discards any bytes past that end.
     */
    private List<byte[]> getHttpBody(String beginStr, String endStr, byte[] source, int length) {
        if (headerBufferLength + length >= headerBuffer.length)
            clearHttpBody();

        System.arraycopy(source, 0, headerBuffer, headerBufferLength, length);
        headerBufferLength += length;

        List<byte[]> result = new ArrayList<byte[]>();
        String responseStr = new String(headerBuffer);

        if (responseStr.contains(beginStr) && responseStr.contains(endStr)) {
            int startIndex = responseStr.indexOf(beginStr, 0);
            int endIndex = responseStr.indexOf(endStr, startIndex);
            endIndex += endStr.length();
            result.add(responseStr.substring(startIndex, endIndex).getBytes());
            clearHttpBody();
        }

        return result;
    }

    /**
     * Parsed request; the parser never fills _prebufferFilePath.
     */
    public class ProxyRequest {
        public String _body;
        public String _prebufferFilePath;
        public String _connection;
        public long _rangePosition;
        public long end;
        public boolean _isContainRange = false;
        public boolean _isDisconnect = false;

    }
}
