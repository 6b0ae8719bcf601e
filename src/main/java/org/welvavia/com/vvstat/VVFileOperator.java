/*
 * Keeps failed stat lines in one text file inside a given directory: creatVVFile appends one line
 * per call, readVVFile returns the whole content as UTF-8 text, and deleteVVFile removes the file.
 * One shared instance is created by getInstance, and every method reaches the file through
 * existsVVFile and the static file field.
 */
package org.welvavia.com.vvstat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class VVFileOperator {

	private static final String SPLIT = "/";
	private static final String VV_NAME = "QIYI_VV_FAIL";
	private static String abstractPath;
	private static File vvFile;
	private static VVFileOperator vvFileOperator;
	
	private VVFileOperator(String abstractPath) {
		vvFile = new File(abstractPath + SPLIT + VV_NAME);
	}
	
	/**
	 * Only the first call's path is used, and later calls return the same instance whatever path
	 * they pass.
	 */
	public static VVFileOperator getInstance(String abstractPath) {
		if (vvFileOperator == null) {
			vvFileOperator = new VVFileOperator(abstractPath);
		}
		return vvFileOperator;
	}

	public String readVVFile() {
		String vv = "";
		if (!existsVVFile()) {
			return vv;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(vvFile);
			int size = fis.available();
			// Content shorter than 100 bytes, including an empty file, is reported as an empty
			// string, the same as a missing file.
			if (size < 100) {
				return vv;
			}
			byte[] buffer = new byte[size];
			fis.read(buffer);
			fis.close();
			vv = new String(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				 try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return vv;
	}

	public void creatVVFile(String stat) {
		FileOutputStream fos = null;
		try {
			if (!existsVVFile()) {
				vvFile.createNewFile();
			}
			
			// Opening with true appends, so each call adds one newline-terminated line after what
			// earlier calls wrote.
			fos = new FileOutputStream(vvFile, true);
			fos.write((stat + "\n").getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private boolean existsVVFile() {
		if (vvFile == null) {
			vvFile = new File(abstractPath + SPLIT + VV_NAME);
		}
		return vvFile.exists();
	}
	
	public boolean deleteVVFile() {
		if (existsVVFile()) {
			return vvFile.delete();
		}
		return false;
	}
	
}
