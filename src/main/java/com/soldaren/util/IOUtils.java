/*
 * Static converters between streams, files, strings, serialized objects and little-endian 16-bit
 * sample arrays. Each method handles its input in one pass and returns a new array, stream, file
 * or object. The stream, file and string helpers print failures and return null, except
 * getFileFromBytes, which still returns the File, while the serialization and sample converters
 * let exceptions propagate.
 */
package com.soldaren.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class IOUtils {
	/**
	 * 把InputStream转变成byte数组
	 * @param inStream
	 * @return
	 */
	public static byte[] InputStreamToByte(InputStream inStream) {  
		try {
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();  
			int ch; 
			// Reads one byte per call until -1; the caller's stream is left open.
			while ((ch = inStream.read()) != -1) {  
				bytestream.write(ch);  
			}  
			byte imgdata[] = bytestream.toByteArray();  
			bytestream.close();  
			return imgdata;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static InputStream String2InputStream(String str) {   
        try {
			// getBytes() uses the platform default charset, so the bytes for non-ASCII text depend
			// on the device setting.
			return new ByteArrayInputStream(str.getBytes());  
		} catch (Exception e) {
			e.printStackTrace();
		}  
		return null;
	}
	
	/**
	 * short[] to byte[]
	 * @param shortArray
	 * @param countToCopy
	 * @return
	 */
	public static byte[] convertToBytes(short[] shortArray, int start, int countToCopy) {
	    // Two bytes per short, low byte first: the short 0x0102 becomes bytes 0x02, 0x01. A start
	    // plus countToCopy past the array end makes put throw IndexOutOfBoundsException.
	    byte[] shortAsBytes = new byte[2 * countToCopy];
	    ByteBuffer byteBuffer = ByteBuffer.wrap(shortAsBytes);
	    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
	    ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
	    shortBuffer.put(shortArray, start, countToCopy);
	    return shortAsBytes;
	}
	
	/**
	 * byte[] to short[]
	 * @param byteArray
	 * @param start
	 * @param len
	 * @return
	 */
	public static short[] convertToShortArray(byte[] byteArray, int start, int len){
		// len/2 shorts are read from bytes start to start+len-1, so an odd len drops the last
		// byte; the bytes 0x34, 0x12 give the short 0x1234.
		short[] shortArray = new short[len/2];
		
	    ShortBuffer sb = ByteBuffer.wrap(byteArray, start, len).order(
	        ByteOrder.LITTLE_ENDIAN).asShortBuffer();
	    sb.get(shortArray);
	    sb.clear();
		return shortArray;
	}
	
	/**
	 * 把文件转换成byte数组
	 * @param file
	 * @return
	 */
	public static byte[] getBytesFromFile(File file) {  
        byte[] ret = null;  
        try {  
            if (file == null) {  
                return null;  
            }  
            // A null file and an IOException both return null.
            FileInputStream in = new FileInputStream(file);  
            ByteArrayOutputStream out = new ByteArrayOutputStream(1000);  
            byte[] b = new byte[1000];  
            int n;  
            while ((n = in.read(b)) != -1) {  
                out.write(b, 0, n);  
            }  
            in.close();  
            out.close();  
            ret = out.toByteArray();  
        } catch (IOException e) {  
            // log the error info  
            e.printStackTrace();  
        }  
        return ret;  
    }
	
	/**
	 * Object转换成byte[]
	 * @param obj 
	 * @return byte[] 
	 * @throws Exception
	 */  
	public static byte[] getBytesFromObject(Serializable obj) throws Exception {  
	    if (obj == null) {  
	        return null;  
	    }  
	    // Standard Java serialization into memory; getObjectFromBytes reverses it.
	    ByteArrayOutputStream bo = new ByteArrayOutputStream();  
	    ObjectOutputStream oo = new ObjectOutputStream(bo);  
	    oo.writeObject(obj);  
	    return bo.toByteArray();  
	}  
	
	/**
	 * byte[] 转换文件
	 * @param b
	 * @param filePath
	 * @return
	 */
	public static File getFileFromBytes(byte[] b, String filePath) { 
        BufferedOutputStream stream = null;  
        File file = null;  
        try {  
            file = new File(filePath);  
            FileOutputStream fstream = new FileOutputStream(file);  
            stream = new BufferedOutputStream(fstream);  
            // Errors are printed, not thrown, and the File is returned either way, so its
            // existence does not prove the write worked; closing the buffered stream in finally
            // flushes the bytes.
            stream.write(b);  
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {  
            if (stream != null) {  
                try {  
                    stream.close();  
                } catch (IOException e1) {  
                    e1.printStackTrace();  
                }  
            }  
        }  
        return file;  
    }  
  
    
    /**
     * byte[] 转换Object
     * @param objBytes
     * @return
     * @throws Exception
     */
    public static Object getObjectFromBytes(byte[] objBytes) throws Exception {  
        // Null or empty input returns null before ObjectInputStream is built, since an empty
        // stream has no serialization header to read.
        if (objBytes == null || objBytes.length == 0) {  
            return null;  
        }  
        ByteArrayInputStream bi = new ByteArrayInputStream(objBytes);  
        ObjectInputStream oi = new ObjectInputStream(bi);  
        return oi.readObject();  
    }  
    
    public static String inputStream2String(InputStream in) {   
        BufferedReader reader;     
        StringBuffer buffer = null; 
        try {     
        	reader = new BufferedReader(new InputStreamReader(in));   
        	buffer = new StringBuffer();     
            String line = "";     
            // readLine strips line terminators and nothing adds them back, so "a\nb" becomes "ab";
            // decoding uses the platform default charset and the stream is not closed.
            while ((line = reader.readLine()) != null) {     
                buffer.append(line);     
            }  
            return buffer.toString(); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
