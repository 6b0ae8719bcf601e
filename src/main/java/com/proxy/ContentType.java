/*
 * Maps a URL or file name to a MIME type by its extension. Anything from the first "?" on is cut
 * off, and the text after the last dot is lowercased. That text is matched against a fixed set of
 * video and playlist types, and application/octet-stream is returned for anything else.
 */
package com.proxy;

import java.util.Locale;

/**
 * 按文件扩展名给出MIME类型
 */
public class ContentType {

    public static String getType(String url) {
        String name = url;
        int end = name.indexOf("?");
        if (end >= 0) {
            name = name.substring(0, end);
        }
        // With no dot, lastIndexOf gives -1, so the whole name is taken as the extension. For
        // example, "a/b.MP4?x=1" gives "mp4" and so "video/mp4".
        String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.US);
        if ("mp4".equals(ext)) {
            return "video/mp4";
        } else if ("3gp".equals(ext)) {
            return "video/3gpp";
        } else if ("flv".equals(ext)) {
            return "video/x-flv";
        } else if ("ts".equals(ext)) {
            return "video/mp2t";
        } else if ("m3u8".equals(ext)) {
            return "application/vnd.apple.mpegurl";
        } else if ("mkv".equals(ext)) {
            return "video/x-matroska";
        } else if ("avi".equals(ext)) {
            return "video/x-msvideo";
        } else if ("rmvb".equals(ext)) {
            return "application/vnd.rn-realmedia-vbr";
        }
        return "application/octet-stream";
    }
}
