package com.wt.untils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩
 */
public class ImageTools {
	/**
	 * Lowers the JPEG quality until the encoding is at most maxKb KB (quality 10 at least) and
	 * returns the decoded result, a new bitmap independent of image.
	 */
	public static Bitmap compressImage(Bitmap image, int maxKb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() / 1024 > maxKb && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] b = baos.toByteArray();
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}
}
