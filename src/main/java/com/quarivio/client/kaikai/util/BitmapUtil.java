/*
 * Reads, writes and deletes image byte arrays as files in a kaikai folder at the root of external
 * storage. It also re-encodes images by decoding them at a reduced sample size and compressing
 * them back to JPEG. Each storage method first checks that external storage is mounted. If it is
 * not, or an I/O error occurs, the method returns false or null instead of throwing.
 * desizeAndSaveDataToCache chains CameraStorageUtil.processingPitSize into saveBytesDataToCache,
 * and compressBytesData chains a sampled decode into bitmapToByteArray.
 */
package com.quarivio.client.kaikai.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ClassName: BitmapUtil <br/>
 * Function: 图片处理类. <br/>
 */
public class BitmapUtil {
	public static final String ORIGINAL_IMAGE_NAME = "ORIGINAL_IMAGE";
	public static final String MASKED_IMAGE_DESIZED_NAME =  "MASKED_IMAGE_DESIZED";
	public static final String MASKED_IMAGE_NAME = "MASKED_IMAGE";
	public static final String CROPED_IMAGE_NAME = "CROPED_IMAGE";
	
	public static final int CROP_ACTIVITY_BACK_CLICKED = 1;
	public static final int CROP_ACTIVITY_SRC_CLICKED = 2;	
	public static final int FILTER_ACTIVITY_SAVE_CLICKED = 3;	
	public static final int FILTER_ACTIVITY_BACK_CLICKED = 4;
	
	/**
	 * Returns true only after the whole array has been written and the streams closed. A null
	 * array, unmounted storage, or a FileNotFoundException or IOException gives false. An existing
	 * file with the same name is overwritten, because FileOutputStream is opened without append.
	 */
	public static boolean saveBytesDataToCache(byte[] tempBytes,String fileName) throws OutOfMemoryError{
		boolean flag = false;
		
		if(tempBytes != null){
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {//如果有SD卡
				FileOutputStream fos = null;
				try{
	    			// mkdir creates only the last path segment and its result is not checked. If
	    			// it fails, opening the file on the next line throws FileNotFoundException and
	    			// the method returns false.
	    			File kaikaiPath = new File(Environment.getExternalStorageDirectory()+"/kaikai");
	    			if(!kaikaiPath.exists()){
	    				kaikaiPath.mkdir();//创建根目录
	    			}
					fos = new FileOutputStream(Environment.getExternalStorageDirectory()+"/kaikai/"+fileName);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					DataOutputStream dos = new DataOutputStream(bos);
					dos.write(tempBytes);
					// Closing dos also closes bos and fos, so the later closes act on streams that
					// are already closed. The close in finally matters only when an exception
					// skipped these steps.
					bos.flush();
					dos.close();
					bos.close();
					fos.close();
					flag = true;
				}catch (FileNotFoundException e){
				}catch (IOException e){
				}finally{
					if(fos != null){
						try{
							fos.close();
						}catch (IOException e){
						}
					}
				}
			}
		}
		
		return flag;
	}
	
	/**
	 * Returns true only when storage is mounted, the file exists and File.delete succeeds. A
	 * missing file gives false, not an error.
	 */
	public static boolean deleteFileInCache(String fileName) throws OutOfMemoryError{
		boolean flag = false;
		
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {//如果有SD卡
			File deleteFile = new File(Environment.getExternalStorageDirectory() + "/kaikai/" + fileName);
			if(deleteFile.exists()){
				flag = deleteFile.delete();
			}
		}
		
		return flag;
	}
	
	/**
	 * Returns null for a null name, unmounted storage, a missing file or an IOException; otherwise
	 * it returns the file's bytes.
	 */
	public static byte[] loadBytesDataFromCache(String fileName) throws OutOfMemoryError{
		byte[] imgBytes = null;
		if(fileName == null){
			return null;
		}
		
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {//如果有SD卡
			try{
    			File checkFile = new File(Environment.getExternalStorageDirectory()+"/kaikai/" + fileName);
    			if(!checkFile.exists()){
    				return null;
    			}
				FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory()+"/kaikai/" + fileName);
				BufferedInputStream bis = new BufferedInputStream(fis);
				DataInputStream dis = new DataInputStream(bis);
				// The array length comes from dis.available() on the freshly opened stream, before
				// anything has been read.
				imgBytes = new byte[dis.available()];
				dis.read(imgBytes);
				dis.close();
				bis.close();
				fis.close();
			}catch (FileNotFoundException e){
			}catch (IOException e){
				imgBytes = null;
			}
		}
		
		return imgBytes;
	}
	
	/**
	 * Scales and recompresses the image through CameraStorageUtil.processingPitSize, then writes
	 * the result under fileName. It returns false for null input, a null or empty processing
	 * result, or a failed save.
	 */
	public static boolean desizeAndSaveDataToCache(byte[] tempBytes,String fileName) throws OutOfMemoryError{
		
		if((tempBytes == null) || (fileName == null)){
			return false;
		}else{
			byte[] desizedData = CameraStorageUtil.processingPitSize(tempBytes);
			if((desizedData != null) && (desizedData.length > 0)){
				boolean isDataSaved = saveBytesDataToCache(desizedData,fileName);
				if(isDataSaved){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Picks the sample size from the encoded byte length, not the pixel size: over 512 KiB gives
	 * 32, over 100 KiB 16, over 50 KiB 8, over 20 KiB 4, over 10 KiB 2, otherwise 1. For example,
	 * a 60000-byte array falls in the 51200 branch, so each decoded side is about an eighth of the
	 * original.
	 */
	public static Bitmap byteToResizedBitmap(byte[] potoData) throws OutOfMemoryError{
		Bitmap bitmap = null;
		if (potoData == null) {
			return null;
		}
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		if (potoData.length > 524288) {
			mOptions.inSampleSize	= 32;
		} else if (potoData.length > 102400) {
			mOptions.inSampleSize 	= 16;
		} else if (potoData.length > 51200) {
			mOptions.inSampleSize 	= 8;
		} else if (potoData.length > 20480) {
			mOptions.inSampleSize 	= 4;
		} else if (potoData.length > 10240) {
			mOptions.inSampleSize 	= 2;
		} else {
			mOptions.inSampleSize 	= 1;
		}
		// decodeByteArray returns null when the bytes cannot be decoded, and that null is passed
		// back to the caller.
		bitmap		= BitmapFactory.decodeByteArray(potoData, 0, potoData.length, mOptions);
		
		return bitmap;
	}
	
	/**
	 * bitmap 转 byte数组.
	 */
	public static byte[] bitmapToByteArray(Bitmap bmp) throws OutOfMemoryError{
		if (bmp == null) {
			return null;
		}
		
		// Encodes at JPEG quality 100 into memory, so the output is JPEG whatever format the
		// bitmap was first decoded from.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
		byte[] tmpimgdata = outStream.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect, so this catch is not expected to run.
			outStream.close();
		} catch (IOException e) {
		}
		return tmpimgdata;
	}
	
	/**
	 * 把byte[] 中的图片 用另一种质量进行压缩.
	 */
	public static byte[] compressBytesData(byte[] potoData) throws OutOfMemoryError{
		if (potoData == null) {
			return null;
		}
		// Uses the same byte-length approach as byteToResizedBitmap but with gentler steps: over
		// 800 KiB samples by 8, over 512 KiB by 4, over 100 KiB by 2, otherwise 1. For example, a
		// 600000-byte input decodes at a quarter of each side before it is re-encoded.
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		if (potoData.length > 819200) {
			mOptions.inSampleSize = 8;
		} else if (potoData.length > 524288) {
			mOptions.inSampleSize 	= 4;
		} else if (potoData.length > 102400) {
			mOptions.inSampleSize 	= 2;
		} else {
			mOptions.inSampleSize 	= 1;
		}
		Bitmap bitmap		= BitmapFactory.decodeByteArray(potoData, 0, potoData.length, mOptions);
		// If decoding failed, the null bitmap makes bitmapToByteArray return null, so the caller
		// gets null rather than an exception.
		return bitmapToByteArray(bitmap);
	}
}
