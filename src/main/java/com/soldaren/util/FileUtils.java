/*
 * Static helpers that pull the name, extension or directory out of a path or URL string, and that
 * copy, rename, write and read local files. The string helpers look only at the last '.' or
 * separator and never touch the disk. The file helpers report failure as false, except
 * getFileContent, which passes IOException on. writeString2PrivateFile needs the context stored by
 * setConext, so that call must come first.
 */
package com.soldaren.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class FileUtils {
    /**
     * Set only by setConext; while it is null, writeString2PrivateFile returns false without
     * writing anything.
     */
    private static Context appContext = null;
    /**
     * 根据字符串获取拓展名，兼容网络text、本地路径等
     */
    public static String getFileExtension(String str){
        if(TextUtils.isEmpty(str)){
            return null;
        }

        // Takes the text after the last dot, so "song.tar.gz" gives "gz"; a string ending in a dot
        // leaves an empty suffix, which becomes null.
        int index = str.lastIndexOf(".");
        if(index == -1){
            return null;
        }
        String fileExtension = str.substring(index+1, str.length());
        return TextUtils.isEmpty(fileExtension) ? null : fileExtension;
    }

    /**
     * 根据url 解析出文件名
     */
    public static String getFileName(String url){
        if(url == null){
            return null;
        }
        String[] tempArray  = url.split("/");
        return (tempArray!= null && tempArray.length >= 1) ? tempArray[tempArray.length-1] : null;
    }

    public static String getFileNameByPath(String filePath){
        if (TextUtils.isEmpty(filePath)){
            return filePath;
        }
        // A separator at index 0 or at the very end returns the input unchanged; otherwise the
        // last segment goes through getFileNameWithoutSuffix, so "/sdcard/x/song.mp3" gives "song"
        // and a segment with no dot gives an empty string.
        int pathIndex = filePath.lastIndexOf(File.separator);
        return pathIndex > 0 && pathIndex != filePath.length() - 1 ? FileUtils.getFileNameWithoutSuffix(filePath.substring(pathIndex + 1, filePath.length())) : filePath;
    }

    public static String getFileNameWithoutSuffix(String fileName) {
        // Cuts at the last dot, so "a.b.mp3" gives "a.b"; with no dot the result is "" rather than
        // the input.
        int pathIndex = fileName.lastIndexOf(".");
        return pathIndex != -1 ? fileName.substring(0, pathIndex) : "";
    }

    public static String getFilePath(String filePath){
        // Keeps everything before the last separator: "/a/b/c.txt" gives "/a/b"; with no separator
        // the result is "".
        int pathIndex = filePath.lastIndexOf(File.separator);
        return pathIndex != -1 ? filePath.substring(0, pathIndex) : "";
    }

    /**
     * 文件是否存在
     */
    public static boolean isExist(String fileName) {
        if(TextUtils.isEmpty(fileName)){
            return false;
        }
        File file = new File(fileName);
        return file.exists();
    }
    
    /**
     * Rename file, 此方法要用绝对路径
     */
    public static boolean rename(String fromFileName, String toFileName) {
    	if (fromFileName == null || fromFileName.length() == 0 ||
    			toFileName == null || toFileName.length() == 0 ) {
    		return false;
    	}
    	
    	try {
    		// File.renameTo reports failure as false; the catch also turns a thrown runtime error,
    		// such as a security refusal, into false.
    		return new File(fromFileName).renameTo(new File(toFileName));
    	} catch (Exception e) {
    		return false;
    	}
    }
    
    public static void setConext(Context context){
    	appContext = context;
    }
    
    public static boolean fileCopy(File src, File dst) {
    	System.currentTimeMillis();
    	if (!src.exists()) {
            return false;
        }
    	
    	byte[] buffer = new byte[2048];
    	FileInputStream fis = null;
    	FileOutputStream fos = null;
    	try {
	    	fis = new FileInputStream(src);
	    	// FileOutputStream creates dst or truncates an existing file before the 2048-byte copy
	    	// loop starts.
	    	fos = new FileOutputStream(dst);
	    	int byteread;
	    	while ((byteread = fis.read(buffer)) != -1) {
	            fos.write(buffer, 0, byteread);
	        }
	    	return true;
	    } catch (IOException e) {
	    	return false;
	    } finally {
	    	if (fis != null) {
	    		try {
	    			fis.close();
	    		} catch (IOException e) {
	    		}
	    	}
	    	if (fos != null){
	    		try {
	    			fos.close();
	    		} catch (IOException e) {
	    		}
	    	} 
	    }
     
    }
    
    public static boolean writeBytes2File(String filename, byte[] data) {		
		try {
			// Creates or overwrites the file; an IOException from open, write or close returns
			// false.
			FileOutputStream os = new FileOutputStream(filename);
			os.write(data);
			os.close();
			return true;
		} catch (IOException e) {
		}
		return false;
	}
    
    public static boolean writeString2SDCardFile(String filename, String data) {	
    	try {
    		FileWriter fw = new FileWriter(filename);
    		fw.write(data);
    		fw.close();
    		return true;
    	} catch (IOException e) {
    		return false;
    	}
    }
    
    public static boolean writeString2PrivateFile(String filename, String data) {
    	if (appContext == null)
    		return false;
    	
    	try {
    		// MODE_PRIVATE writes into the app's own files directory and replaces any earlier
    		// content under that name.
    		OutputStream os = appContext.openFileOutput(filename, Context.MODE_PRIVATE);
    		OutputStreamWriter writer = new OutputStreamWriter(os);
    		writer.write(data);
    		writer.close();
    		os.close();
    		return true;
    	} catch(IOException e) {
    		return false;
    	}
    }
    
    public byte[] getFileContent(String filename) throws IOException{
		FileInputStream fis = new FileInputStream(filename);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
		System.out.println("bytes available:" + fis.available());

		byte[] temp = new byte[1024];
	    int size = 0;
	    // Reads 1024-byte chunks until end of stream; the available() value printed above is only
	    // logged and does not size the result.
	    while ((size = fis.read(temp)) != -1) {
	      bos.write(temp, 0, size);
	    }
		fis.close();
		
		byte[] data = bos.toByteArray();
		System.out.println("bytes size got is:" + data.length);
		
		return data;
	}
}
