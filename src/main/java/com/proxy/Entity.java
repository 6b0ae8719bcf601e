/*
 * Collects HTTP response headers in insertion order and turns them into the bytes of a response
 * head. The status line stored under HTTP_HEAD comes first, then every other entry as "Key:
 * value", each ended by CRLF, then a blank line.
 */
package com.proxy;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 代理返回给播放器的HTTP响应头。键"HTTP_HEAD"为状态行，其余按加入顺序输出为"Key: value"。
 */
public class Entity {
    public static final String HTTP_HEAD = "HTTP_HEAD";
    private static final String CRLF = "\r\n";
    private Map<String, String> mHeaders = new LinkedHashMap<String, String>();

    /**
     * Setting an existing key again replaces its value but keeps its first position in the output
     * order.
     */
    public void setEntity(String key, String value) {
        mHeaders.put(key, value);
    }

    /**
     * 状态行、各头部行，每行以CRLF结尾，最后是一个空行
     */
    public byte[] toBytes() {
        StringBuilder sb = new StringBuilder();
        if (mHeaders.containsKey(HTTP_HEAD)) {
            sb.append(mHeaders.get(HTTP_HEAD)).append(CRLF);
        }
        for (Map.Entry<String, String> en : mHeaders.entrySet()) {
            if (!HTTP_HEAD.equals(en.getKey())) {
                sb.append(en.getKey()).append(": ").append(en.getValue()).append(CRLF);
            }
        }
        sb.append(CRLF);
        // getBytes() here uses the platform default charset.
        return sb.toString().getBytes();
    }
}
