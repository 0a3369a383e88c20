/*
 * Shrinks a photo file while decoding it, saves a JPEG copy aimed at about 100 KB, and maps
 * gallery file URIs to media-store content URIs. getimage first decodes only the bounds to choose
 * an integer subsample from the longer side. It then decodes at that subsample and hands the
 * bitmap to compressToFile, which lowers the JPEG quality step by step until the size fits.
 */
package com.solretia.tma.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//图片处理：压缩、取图片地址
public class ImageUtil {

	// 缩放后的最大宽高(像素)
	private static final float MAX_WIDTH = 480f;
	private static final float MAX_HEIGHT = 800f;
	// 压缩后文件的目标大小(字节)
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * 按比例缩小图片并压缩保存
	 *
	 * @param srcPath  原图路径
	 * @param destPath 压缩后图片的保存路径
	 * @param dirPath  保存目录(不存在时创建)
	 * @return 缩小后的图片；原图读不出时为 null
	 */
	public static Bitmap getimage(String srcPath, String destPath, String dirPath) {
		// The directory is created even when the source then turns out to be missing.
		if (dirPath != null) {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		if (srcPath == null || !new File(srcPath).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		int sample = 1;
		// Landscape images are limited by width and all others by height; 3000×2000 gives
		// (int)(3000/480) = 6, and 1080×1920 gives (int)(1920/800) = 2.
		if (w > h && w > MAX_WIDTH) {
			sample = (int) (w / MAX_WIDTH);
		} else if (w <= h && h > MAX_HEIGHT) {
			sample = (int) (h / MAX_HEIGHT);
		}
		opts = new BitmapFactory.Options();
		// Images already within the limits keep sample 1, and so does a file whose bounds could
		// not be read; the full decode of such a file then returns null.
		opts.inSampleSize = sample < 1 ? 1 : sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			return null;
		}
		if (destPath != null) {
			compressToFile(bitmap, destPath);
		}
		return bitmap;
	}

	// 以 JPEG 压缩(质量逐步降低，直到不超过 MAX_BYTES)并写入文件
	private static void compressToFile(Bitmap bitmap, String destPath) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality runs 90, 80 and so on down to 10 and stops there, so a very detailed image can
		// still end up larger than MAX_BYTES.
		while (baos.size() > MAX_BYTES && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		FileOutputStream fos = null;
		try {
			File dest = new File(destPath);
			if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
				dest.getParentFile().mkdirs();
			}
			fos = new FileOutputStream(dest);
			baos.writeTo(fos);
			fos.flush();
		} catch (IOException e) {
			// A write failure is only printed; the caller still receives the bitmap and cannot
			// tell that the file is missing.
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * MIUI 相册返回的是文件地址(file://)，转为媒体库中该图片的地址(content://)
	 *
	 * @return 媒体库地址；找不到时为原地址
	 */
	public static Uri getPictureUri(Intent data, Activity activity) {
		Uri uri = data == null ? null : data.getData();
		if (uri == null || !"file".equals(uri.getScheme())) {
			return uri;
		}
		String path = uri.getPath();
		Cursor cursor = null;
		try {
			// Looks up the media row whose stored file path equals the URI's path, and builds the
			// content URI from the first match's id.
			cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media._ID},
					MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
			if (cursor != null && cursor.moveToFirst()) {
				long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uri;
	}
}
