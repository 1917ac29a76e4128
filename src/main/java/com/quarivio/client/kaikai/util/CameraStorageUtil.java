/*
 * Reports free space on external and internal storage, and reduces photos in two stages. scalePic
 * decodes the image at a sampled size and scales its longer side to 800 pixels. processingPitSize
 * then compresses that bitmap to JPEG, lowering quality in steps of 5 until the bytes fit a cap
 * chosen by Network.nowNetworkType. scalePic recycles its intermediate bitmap and
 * processingPitSize recycles the scaled one. An OutOfMemoryError during decoding or scaling makes
 * the result null.
 */
package com.quarivio.client.kaikai.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ClassName: CameraStorageUtil <br/>
 */
public class CameraStorageUtil {
	/**
	 * Returned by getExternalFreeSize when external storage is not mounted.
	 */
	public static final int NOT_AVAILABLE = -1;

	/**
	 * Free bytes on the filesystem holding path, computed as available blocks times block size.
	 * Both are multiplied as longs, so 1,000,000 blocks of 4096 bytes gives 4,096,000,000 without
	 * int overflow.
	 */
	public static long getFreeSize(String path)
    {
        StatFs stat = new StatFs(path);
        long availSize = ((long)stat.getAvailableBlocks()) *
        				  (long)stat.getBlockSize();
        return availSize;
    }
	
	/**
	 * 获取外部存储空间. 返回值: long。类型：-1:不存在 >0: 返回存储空间
	 * 
	 */
	public static long getExternalFreeSize() {
		long freeSize = NOT_AVAILABLE;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			freeSize = getFreeSize(Environment.getExternalStorageDirectory().getPath());
		}
		return freeSize;
	}
	
	/**
	 * 获取内部存储
	 * 
	 */
	public static long getInternalFreeSize() {
	    return getFreeSize(Environment.getDataDirectory().getPath());
	}
	
	/**
	 * 按产品尺寸需求 缩放图片.
	 * 
	 */
	private static Bitmap scalePic(byte[] orgiPic) {
		// First decodes only the bounds. If both sides are at most 800, the image is decoded at
		// full size and returned unscaled, so 640x480 stays 640x480.
		final int PHOTO_LENGTH	= 800;

		Bitmap bitmap = null;
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		mOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(orgiPic, 0, orgiPic.length, mOptions);
		if (mOptions.outWidth <= PHOTO_LENGTH && mOptions.outHeight <= PHOTO_LENGTH) {
			mOptions.inJustDecodeBounds = false;
			mOptions.inSampleSize = 1;
			try {
				bitmap = BitmapFactory.decodeByteArray(orgiPic, 0, orgiPic.length, mOptions);
			} catch (OutOfMemoryError e) {
			}
			return bitmap;
		}
		// Integer ratios of each side to 800; for example, 3264x2448 gives 4 and 3.
		int widthRatio = mOptions.outWidth / PHOTO_LENGTH;
		int heightRatio = mOptions.outHeight / PHOTO_LENGTH;
		// Only inputs of at least 200 KiB are sub-sampled, using the larger ratio; smaller files
		// are decoded at full size and left to the scaling step. For 3264x2448, a sample size of 4
		// decodes about 816x612.
		if (orgiPic.length >= 200 * 1024) {
			if (widthRatio > heightRatio) {
				mOptions.inSampleSize = widthRatio;
			} else {
				mOptions.inSampleSize = heightRatio;
			}
		} else {
			mOptions.inSampleSize = 1;
		}
		mOptions.inJustDecodeBounds = false;
		Bitmap tempPhotoTaken = null;
		try {
			tempPhotoTaken = BitmapFactory.decodeByteArray(orgiPic, 0, orgiPic.length, mOptions);
			int width = 0;
			int height = 0;
			// The longer side becomes 800 and the other keeps the aspect ratio, rounded up:
			// 816x612 becomes 800 by ceil(612*800/816)=600. A square image becomes 800x800.
			if (tempPhotoTaken.getWidth() > tempPhotoTaken.getHeight()) {
				width = PHOTO_LENGTH;
				height = (int) Math.ceil(tempPhotoTaken.getHeight()
						* (float) PHOTO_LENGTH
						/ (float) tempPhotoTaken.getWidth());
			} else if (tempPhotoTaken.getHeight() > tempPhotoTaken.getWidth()) {
				height = PHOTO_LENGTH;
				width = (int) Math.ceil(tempPhotoTaken.getWidth()
						* (float) PHOTO_LENGTH
						/ (float) tempPhotoTaken.getHeight());
			} else {
				width = PHOTO_LENGTH;
				height = PHOTO_LENGTH;
			}
			bitmap = Bitmap.createScaledBitmap(tempPhotoTaken, width, height,
					true);
		} catch (OutOfMemoryError e) {
		}
		// The intermediate decode is recycled after scaling or after an OutOfMemoryError; in the
		// error case bitmap stays null.
		if (tempPhotoTaken != null) {
			tempPhotoTaken.recycle();
			tempPhotoTaken = null;
		}
		return bitmap;
	}

	/**
	 * 按产品尺寸需求 处理图片.
	 * 
	 */
	public static byte[] processingPitSize(byte[] picBytes) {
		// Compression starts at quality 100 and drops by 5 on each pass while the JPEG is over the
		// cap. The cap is 300 KiB when Network.nowNetworkType is 1 and 100 KiB otherwise. For
		// example, a 150 KiB result under the 100 KiB cap is re-encoded at 95, then 90, and so on
		// until it fits.
		Bitmap photoTaken = scalePic(picBytes);
		byte[] photoByte = null;
		if (photoTaken != null) {
			int compressRatio = 100;
			try {
				ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
				photoTaken.compress(Bitmap.CompressFormat.JPEG, 100, byteOS);
				photoByte = byteOS.toByteArray();
				while (true) {
					if (Network.nowNetworkType == 1) {
						if (photoByte.length > 300 * 1024) {
							compressRatio -= 5;
							if (compressRatio < 0) {
								compressRatio = 1;
							}
							byteOS = new ByteArrayOutputStream();
							photoTaken.compress(Bitmap.CompressFormat.JPEG,
									compressRatio, byteOS);
							photoByte = byteOS.toByteArray();
						} else {
							break;
						}
					} else if (photoByte.length > 100 * 1024) {
						compressRatio -= 5;
						if (compressRatio < 0) {
							compressRatio = 1;
						}
						byteOS = new ByteArrayOutputStream();
						photoTaken.compress(Bitmap.CompressFormat.JPEG, compressRatio,
								byteOS);
						photoByte = byteOS.toByteArray();
					} else {
						break;
					}
				}
				byteOS.close();
				byteOS = null;
			} catch (IOException e) {
			} catch (OutOfMemoryError e) {
			}
			// The scaled bitmap is recycled even if compression threw. photoByte then holds the
			// last successful encode, or null if none finished.
			photoTaken.recycle();
			photoTaken = null;
		}
		return photoByte;
	}
}
