/*
 * Image and file helpers. getCompressBase64Image downsamples by a power of two so the longer side
 * is at most MAX_SIDE, writes a JPEG copy and returns that copy as single-line Base64. delFile
 * removes a path only if it is a regular file.
 */
package com.solmetra.couqianmai.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {
	/** 压缩后图片的最大边长 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 压缩图片并保存到compressPath，返回其Base64（单行）
	 */
	public static String getCompressBase64Image(String srcPath, String compressPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sample = 1;
		// Example: a 4000x3000 image gives 4000/1=4000, then 4000/2=2000, then 4000/4=1000, so
		// sample ends at 4 and the decode is about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		// A missing or undecodable source returns null here, before anything is written.
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		bitmap.recycle();
		byte[] jpeg = out.toByteArray();
		// A failed write is only logged. The Base64 is still returned, so callers cannot tell that
		// the copy is absent.
		try {
			FileOutputStream fos = new FileOutputStream(compressPath);
			fos.write(jpeg);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Base64.encodeToString(jpeg, Base64.NO_WRAP);
	}

	/**
	 * 删除文件（存在时）
	 */
	public static void delFile(String path) {
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		}
	}
}
