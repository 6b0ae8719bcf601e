/*
 * Stand-in (not the real library): the media reading shared by the FFMpegPlayer and
 * org.qiyi.android.coreplayer player stand-ins. It opens a path or URL and reads the duration
 * from an MP4/3GP `mvhd` box or from the #EXTINF lines of an m3u8 playlist.
 */
package com.media.ffmpeg;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MediaReader {

	private static final int TIMEOUT = 10000;

	/**
	 * 打开本地路径、file://、content://（经 ContentResolver）或 http(s):// 地址
	 */
	public static InputStream open(Context context, String path) throws IOException {
		if (path.startsWith("content://")) {
			return context.getContentResolver().openInputStream(Uri.parse(path));
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			return conn.getInputStream();
		}
		if (path.startsWith("file://")) {
			return new FileInputStream(Uri.parse(path).getPath());
		}
		return new FileInputStream(path);
	}

	/**
	 * 读出时长（毫秒），读不出时抛出 IOException
	 */
	public static int readDuration(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
		in.mark(8);
		byte[] magic = new byte[7];
		in.readFully(magic);
		if ("#EXTM3U".equals(new String(magic, "ISO-8859-1"))) {
			return readPlaylist(in);
		}
		in.reset();
		while (true) {
			long size = in.readInt() & 0xffffffffL;
			String type = readType(in);
			long header = 8;
			if (size == 1) {
				size = in.readLong();
				header = 16;
			}
			if ("moov".equals(type)) {
				continue; // mvhd 是 moov 的直接子盒
			}
			if ("mvhd".equals(type)) {
				int version = in.readUnsignedByte();
				skip(in, 3 + (version == 1 ? 16 : 8));
				long timescale = in.readInt() & 0xffffffffL;
				long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
				if (timescale == 0) {
					throw new IOException("mvhd without timescale");
				}
				return (int) (duration * 1000 / timescale);
			}
			skip(in, size == 0 ? Long.MAX_VALUE : size - header);
		}
	}

	private static int readPlaylist(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		double seconds = 0;
		boolean found = false;
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("#EXTINF:")) {
				int end = line.indexOf(',');
				seconds += Double.parseDouble(line.substring(8, end < 0 ? line.length() : end).trim());
				found = true;
			}
		}
		if (!found) {
			throw new IOException("playlist without #EXTINF");
		}
		return (int) Math.round(seconds * 1000);
	}

	private static String readType(DataInputStream in) throws IOException {
		byte[] type = new byte[4];
		in.readFully(type);
		return new String(type, "ISO-8859-1");
	}

	private static void skip(InputStream in, long n) throws IOException {
		while (n > 0) {
			long skipped = in.skip(n);
			if (skipped <= 0) {
				if (in.read() < 0) {
					throw new EOFException("no mvhd box");
				}
				skipped = 1;
			}
			n -= skipped;
		}
	}
}
