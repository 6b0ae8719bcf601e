package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * 桩服务的媒体内容：在代码里生成的小文件（测试也用它来做本地视频文件）
 */
public class Media {

	/**
	 * 最小的 MP4：ftyp + moov/mvhd（版本 0，timescale 1000，时长毫秒），共 140 字节
	 */
	public static byte[] mp4(long durationMs) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(24);
			out.writeBytes("ftypisom");
			out.writeInt(0x200);
			out.writeBytes("isommp42");
			out.writeInt(116);
			out.writeBytes("moov");
			out.writeInt(108);
			out.writeBytes("mvhd");
			out.writeInt(0); // version 0, flags
			out.writeInt(0); // creation_time
			out.writeInt(0); // modification_time
			out.writeInt(1000); // timescale
			out.writeInt((int) durationMs);
			out.writeInt(0x10000); // rate 1.0
			out.writeShort(0x100); // volume 1.0
			out.write(new byte[10]); // reserved
			int[] matrix = { 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000 };
			for (int i = 0; i < matrix.length; i++) {
				out.writeInt(matrix[i]);
			}
			out.write(new byte[24]); // pre_defined
			out.writeInt(1); // next_track_ID
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 补上 mdat 盒子到给定的总字节数（P2P 预缓冲要超过 1 MiB 的文件）
	 */
	public static byte[] mp4(long durationMs, int size) {
		byte[] head = mp4(durationMs);
		byte[] file = new byte[size];
		System.arraycopy(head, 0, file, 0, head.length);
		int mdat = size - head.length;
		file[head.length] = (byte) (mdat >>> 24);
		file[head.length + 1] = (byte) (mdat >>> 16);
		file[head.length + 2] = (byte) (mdat >>> 8);
		file[head.length + 3] = (byte) mdat;
		System.arraycopy("mdat".getBytes(), 0, file, head.length + 4, 4);
		return file;
	}

	/**
	 * m3u8 列表：每段至多 10 秒的 #EXTINF，合计为给定时长
	 */
	public static String m3u8(String name, long durationMs) {
		StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
		for (int i = 0; i * 10000L < durationMs; i++) {
			long ms = Math.min(10000L, durationMs - i * 10000L);
			sb.append("#EXTINF:").append(ms / 1000).append('.').append(String.format("%03d", ms % 1000)).append(",\n");
			sb.append(name).append('-').append(i).append(".ts\n");
		}
		return sb.append("#EXT-X-ENDLIST\n").toString();
	}

	/**
	 * 单色 PNG 图片（16x12，RGB）
	 */
	public static byte[] png(int rgb) {
		try {
			int w = 16, h = 12;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			for (int y = 0; y < h; y++) {
				z.write(0); // filter none
				for (int x = 0; x < w; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
			z.close();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(ihdr);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("ISO-8859-1"));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
