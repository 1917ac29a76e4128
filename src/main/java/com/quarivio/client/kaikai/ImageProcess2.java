/*
 * Decodes a bitmap from a stream or a byte array and asks BitmapFactory to subsample when the
 * encoded data is over 1 MiB, so large images use less memory. Both overloads use the same scale
 * rule.
 */
package com.quarivio.client.kaikai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class ImageProcess2 {
    /**
     * Threshold in bytes of encoded data, not decoded pixels.
     */
    private final static int BYTES_LIMIT=1024 * 1024;
    
    // 按数据大小降采样decode防止OOM
    public static Bitmap safeLoadBitmap(InputStream inStream) throws IOException {
        // The whole stream is read first, so the sample size is based on the full data size.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = inStream.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        byte[] data = buffer.toByteArray();
        // The stream is replaced with one over the buffered bytes, because the original has
        // already been read to its end.
        inStream = new ByteArrayInputStream(data);
        long size = data.length; 
        Bitmap bitmap=null;
       
        // 数据超过1M时按比例降采样
        if(size>BYTES_LIMIT){
            BitmapFactory.Options opts = new BitmapFactory.Options();  
            // The sample size is the data size in MiB rounded to the nearest whole number. For
            // example, 2,621,440 bytes gives 2.5 + 0.5, so 3. Data just over the limit rounds to
            // 1, so no reduction happens until about 1.5 MiB.
            opts.inSampleSize = (int) (size/(1048576F) + 0.5F);  
            bitmap = BitmapFactory.decodeStream(inStream, null, opts);
        } else { 
            // do once
            bitmap = BitmapFactory.decodeStream(inStream);
        }
        
        return bitmap;
    }
    
    // 按数据大小降采样decode防止OOM
    public static Bitmap safeLoadBitmap(byte[] bmpBytes) {
        Bitmap bitmap=null;
       
        // 数据超过1M时按比例降采样
        if(bmpBytes.length>BYTES_LIMIT){
            BitmapFactory.Options opts = new BitmapFactory.Options();  
            // Same rule as the stream overload, applied to the array length.
            opts.inSampleSize = (int) (bmpBytes.length/(1048576F) + 0.5F);  
            bitmap = BitmapFactory.decodeByteArray(bmpBytes, 0, bmpBytes.length, opts);
        } else { 
            // do once
            bitmap = BitmapFactory.decodeByteArray(bmpBytes, 0, bmpBytes.length);
        }
        
        return bitmap;
    }

}
