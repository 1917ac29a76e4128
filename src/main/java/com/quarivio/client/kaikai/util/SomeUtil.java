/*
 * Static helpers for the app. They convert compact server time strings to local display text,
 * elapsed-time labels or millisecond values, give the great-circle distance between two
 * coordinates, and pack ints to and from big-endian bytes. They also pad and encrypt a device IMEI
 * into hex, check free space on external storage, and shrink a Bitmap to at most 32 KB for
 * sharing. The only shared state is the public static SimpleDateFormat instances, which every time
 * helper parses or formats with.
 */
package com.quarivio.client.kaikai.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SomeUtil {
	
	// 毫秒~~~~~~~~~~~~~~~
	
	public static final long minutes = 1L * 60 * 1000;
	
	public static final long hours = minutes * 60;
	
	public static final long days = hours * 24;
	
	/**
	 * A month counts as 31 days and a year as 12 of those months, 372 days, so getTimeOffset3
	 * shows "1年前" only after 372 days.
	 */
	public static final long months = days * 31;
	
	public static final long years = days * 31 * 12;
	
	/**
	 * 'T' and 'Z' are quoted literals, so no zone is read from the text; parsing uses the device's
	 * default zone.
	 */
	public static SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmm'Z'");
	
	public static SimpleDateFormat dfOut = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public static SimpleDateFormat dfOut2 = new SimpleDateFormat("yyyy.MM.dd");
	
	public static SimpleDateFormat dfOut3 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	
	/**
	 * @param createTime
	 * @return 本地时间
	 * @descrition 返回本地类型的时间字串
	 */
	public static String getTimeOffset(final String createTime) 
	{
		// Null, empty or unparsable input gives "".
		if (createTime == null || createTime.equals(""))
		{
			return "";
		}
		String tmpTimeStr = "";
		Date dd;
		try
		{
			dd = df.parse(createTime);
			if (dd == null) return "";
		}
		catch(Exception e)
		{
			return tmpTimeStr;
		}
		TimeZone tz = TimeZone.getDefault();
		tmpTimeStr = dd.toLocaleString();		// 得到本地时间
		// 将GMT时间转换为本地时间
		tmpTimeStr = dfOut.format(dd);
		// Adds the default zone's offset at that instant to the parsed millis, so the wall time in
		// the string is shown as UTC shifted to local. In a UTC+8 zone, a time part of "0430Z" is
		// shown as 12:30.
		final int nOffset = tz.getOffset(dd.getTime());
		final long localeTm = dd.getTime() + nOffset;
		final Date localeDate = new Date(localeTm);
		tmpTimeStr = dfOut.format(localeDate);
		return tmpTimeStr;
	}
	
	public static String getTimeOffset2(final String createTime) 
	{
		if (createTime == null || createTime.equals(""))
		{
			return "";
		}
		String tmpTimeStr = "";
		Date dd;
		try
		{
			dd = df.parse(createTime);
			if (dd == null) return "";
		}
		catch(Exception e)
		{
			return tmpTimeStr;
		}
		TimeZone tz = TimeZone.getDefault();
		tmpTimeStr = dd.toLocaleString();		// 得到本地时间
		// 将GMT时间转换为本地时间
		tmpTimeStr = dfOut2.format(dd);
		final int nOffset = tz.getOffset(dd.getTime());
		final long localeTm = dd.getTime() + nOffset;
		final Date localeDate = new Date(localeTm);
		tmpTimeStr = dfOut2.format(localeDate);
		return tmpTimeStr;
	}
	
	public static String getTimeOffset3(final String createTime) 
	{
		if (createTime == null || createTime.equals(""))
		{
			return "";
		}
		Date dd;
		try
		{
			// Expects the "yyyy-MM-dd HH:mm" text produced by getTimeOffset, not the raw server
			// format.
			dd = dfOut.parse(createTime);
			if (dd == null) return "";
		}
		catch(Exception e)
		{
			return "";
		}
		final Date localNow = new Date();
		final long timeoff = (localNow.getTime() - dd.getTime());
		final long theMinutes = (timeoff / minutes);
		final long theHours = (timeoff / hours);
		final long theDays = (timeoff / days);
		final long theMonths = (timeoff / months);
		final long theYears = (timeoff / years);
		String resultStr = "";
		// The largest unit with a nonzero count wins. For example 90 minutes ago gives theHours 1
		// and theDays 0, so "1小时前". A time under a minute old, or in the future (every quotient ≤
		// 0), gives "刚才".
		if (theYears > 0)
		{
			resultStr = "" + theYears + "年前";
		}
		else
		if (theMonths > 0)
		{
			resultStr = "" + theMonths + "个月前";
		}
		else
		if (theDays > 0)
		{
			resultStr = "" + theDays + "天前";
		}
		else
		if (theHours > 0)
		{
			resultStr = "" + theHours + "小时前";
		}
		else
		if (theMinutes > 0)
		{
			resultStr = "" + theMinutes + "分钟前";
		}
		else
		{
			resultStr = "刚才";
		}
		return resultStr;
	}
	
	public static long getTime(final String createTime)
	{
		// Returns 0 for null, empty or unparsable input. The value is the parse in the default
		// zone, with no offset added, unlike getTimeOff.
		long time = 0L;
		if (createTime == null || createTime.equals(""))
		{
			return time;
		}
		Date dd;
		try
		{
			dd = df.parse(createTime);
			if (dd != null)
			{
				time = dd.getTime();
			}
		}
		catch(Exception e)
		{
			time = 0L;
		}
		return time;
	}
	
	public static long getTimeOff(final String createTime) 
	{
		// -1 marks bad input. Otherwise the result is now minus the zone-shifted time, positive
		// for past times and in milliseconds.
		long offset = -1L;
		if (createTime == null || createTime.equals(""))
		{
			return offset;
		}
		Date dd;
		try
		{
			dd = df.parse(createTime);
			if (dd == null) return offset;
		}
		catch(Exception e)
		{
			return offset;
		}
		final TimeZone tz = TimeZone.getDefault();
		// 将GMT时间转换为本地时间
		final int nOffset = tz.getOffset(dd.getTime());
		final long localeTm = dd.getTime() + nOffset;
		offset = new Date().getTime() - localeTm;
		return offset;
	}
	
  public static double getDistance(double lat1,double lon1,double lat2,double lon2)
  {
    double re = -1.0;
    // The first point at exactly (0, 0) is treated as unknown and gives -1.0.
    if(lat1==0.0&&lon1==0.0){
    	return -1.0;
    }
    // Uses the spherical law of cosines with a radius in metres, so the result is in metres. One
    // degree of latitude along a meridian gives about 111195 m.
    double er=6371004;
    final double pi=3.1415926535897932384626433832795;
    final double dLat1=(pi*lat1/180); 
    final double dLat2=(pi*lat2/180); 
    final double dLon1=(pi*lon1/180); 
    final double dLon2=(pi*lon2/180);
    final double re3=(Math.sin(dLat1)*Math.sin(dLat2));  
    final double re2=(Math.cos(dLat1)*Math.cos(dLat2)*Math.cos(dLon1-dLon2));
    // Clamping at 1.0 keeps rounding just above 1 from making acos return NaN for identical
    // points.
    final double re1=(Math.acos(Math.min(1.0, re2+re3)));
    re=re1*er;
    return(re);//distance
  }
  
  public static byte[] int2Byte(final int intValue,final int bytebit) {
  		byte[] b = new byte[bytebit]; 
  		for (int i = 0; i < bytebit; i++) { 
  			// With bytebit 2 this is big-endian: 0x1234 gives {0x12, 0x34}.
  			b[i] = (byte) (intValue>>(1-i)*8 & 0xFF);
  		} 
  		return b;
  }
  
  public static int bytes2int(final byte[] bytes) {
  	  int length = bytes.length;
  	  if (length < 4) {
  	  	throw new IllegalArgumentException("the length of bytes should >= 4");
  	  }
  	  int result = 0;
  	  int temp = 0;
  	  final int mask = 0xff;//16进制,占8位  
        // Reads only the first four bytes, big-endian. The mask stops negative bytes from
        // sign-extending, so {0, 0, 1, (byte) 0xFF} gives 511.
        for (int i=0; i<4; ++i) {  
            result <<= 8;  
            temp = (int)bytes[i];  
            temp &= mask;  
            result |= temp;  
        }  
      return result;  
  }
  
  //IMEI加密
  public static String encryptIMEI(final String imei){
  	String strImei = imei;
  	final int lendth = strImei.length();
  	// Pads with '0' or cuts to exactly 16 characters: a 15-digit IMEI gains one '0' and a
  	// 17-character value loses its last one. imei must be non-null.
  	if(strImei.length() < 15){
  		for(int i = 0; i < 16 - lendth; i++){
  			strImei += "0";
  		}
  	}else if(strImei.length() == 15){
  		strImei += "0";
  	}else{
  		strImei = strImei.substring(0, 16);
  	}
  	final byte[] imeiBytes = new byte[16]; 
  	for(int i = 0; i < imeiBytes.length; i++){
  		// The char-to-byte cast keeps only the low 8 bits, which holds the full value for digits.
  		imeiBytes[i] = (byte)strImei.charAt(i);
  	}
  	final byte[] resultBytes = new byte[16];
  	final AESEncrypt aesEncrypt = new AESEncrypt();
  	aesEncrypt.Encrypt(imeiBytes, resultBytes, ENCRYPT_KEY.getBytes());
  	final StringBuilder builder = new StringBuilder();
  	for (byte b : resultBytes) {
  		// Each byte becomes two lowercase hex digits, high nibble first, so the 16 output bytes
  		// become 32 characters.
  		builder.append(HEX_CHARS[(b >> 4) & 0x0F]).append(HEX_CHARS[b & 0x0F]);
  	}
  	return builder.toString();
  }
  
  private static final String ENCRYPT_KEY = "REPLACE_WITH_KEY";//加密key
  
  private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7',
  	'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
  
  
  /**
   * 判断sd卡中的可用空间是否大于联网的数据包大小
   * @param downloadFileSize
   * @return 空间是否足够
   */
  public static boolean isAvaiableSpace(final long downloadFileSize){
  	final StatFs statFs =  new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
  	final int avCounts = statFs.getAvailableBlocks();
  	final long blockSize = statFs.getBlockSize ();
  	// blockSize is a long, so the product is computed in long arithmetic.
  	final long spaceLeft = avCounts * blockSize;
  	return spaceLeft >= downloadFileSize;
  }
  
  
  
  /**
   * 将gallery里取得图片转为byte数组，供微信分享
   * @return byte[]
   */
  public static byte[] bmpToWXByteArray(final Bitmap bmp){
  	final Bitmap photoTaken = bmp;
  	byte[] result = null;
  	ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
  	// The PNG at full quality is returned as is when it is already 32 KB or smaller.
  	photoTaken.compress(Bitmap.CompressFormat.PNG, 100 , byteOS);
  	result = byteOS.toByteArray();
  	try {
  		int compressRatio = 100;
  		// 压缩到32k以内
  		while (result.length > 32*1024) {
  			// Tries JPEG qualities 95, 90, …, 5, 0, then 1. After quality 1 the loop stops even if
  			// the result is still over 32 KB.
  			compressRatio = compressRatio - 5;
  			if(compressRatio < 0){
  				compressRatio = 1;
  			}
  			byteOS = new ByteArrayOutputStream();
  			photoTaken.compress(Bitmap.CompressFormat.JPEG, compressRatio, byteOS);
  			result = byteOS.toByteArray();
  			if(compressRatio == 1){
  				break;
  			}
  		}
  		byteOS.close();
  	} catch (Exception e) {
  	} catch (OutOfMemoryError e){
  	}
  	return result;
  }
  
}
