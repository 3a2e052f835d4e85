package com.lanvelix.baizhuang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks a picture file into JPEG bytes for upload.
 */
public class ImageUtil {

	// 压缩后的目标大小（字节）
	private static final int MAX_BYTES = 200 * 1024;

	/*
	 * 按宽高采样读入图片，再降低JPEG质量直到不超过200KB，返回压缩后的字节
	 */
	public static byte[] compressImage(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass reads only the size; no pixels are loaded.
		BitmapFactory.decodeFile(path, options);
		// E.g. 4000x3000 into a 1000x1000 box gives 4, decoding about 1000x750. A width or height
		// of 0 or less skips sampling.
		int inSampleSize = 1;
		if (width > 0 && height > 0) {
			// The sample size is the power of two that brings both sides within the box.
			while (options.outWidth / (inSampleSize * 2) >= width
					|| options.outHeight / (inSampleSize * 2) >= height) {
				inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			// An undecodable file gives an empty array, not null.
			return new byte[0];
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality stops at 10, so the result can still exceed MAX_BYTES.
		while (baos.size() > MAX_BYTES && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		bitmap.recycle();
		return baos.toByteArray();
	}
}
