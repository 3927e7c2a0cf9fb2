/*
 * Writes image bytes to a file and turns bitmaps into PNG bytes or into JPEG bytes held under an
 * upload size limit.
 */
package com.example.mideaoem.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
	/** Upload copy of an avatar: JPEG, quality lowered until under 200 KB. */
	private static final int MAX_UPLOAD = 200 * 1024;

	public static void saveImage(String path, byte[] data) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		// Missing parent folders are created so that a first save into a new folder works; an
		// existing file is overwritten.
		if (dir != null && !dir.exists())
			dir.mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static byte[] compressImage2Bytes(Bitmap bitmap) {
		int quality = 100;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps down by 10 until the output is under the limit or quality reaches 10, so
		// there are at most ten encodes; a bitmap still too large at quality 10 is returned at
		// that size.
		while (out.size() > MAX_UPLOAD && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}
}
