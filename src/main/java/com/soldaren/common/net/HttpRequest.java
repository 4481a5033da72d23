/*
 * Downloads a URL into a local file, resuming from a byte offset with an HTTP Range header and
 * reporting each stage to an optional listener. A one-element Boolean array is the shared cancel
 * flag: the caller sets element 0 from elsewhere, and the method checks it before connecting,
 * after connecting, after reading the length and before writing each buffer. Every exit returns
 * false except a read loop that ends normally, which returns true.
 */
package com.soldaren.common.net;

import com.soldaren.common.log.DDLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpRequest {
	private static final String
			logTag = "HttpRequest";
	public static boolean downloadFile(String url, String save_path, long start_pos, IDownSoftListener listener)
	{
	    // Passes a fresh flag that no caller holds, so a download started through this overload
	    // cannot be cancelled.
	    return downloadFile(url,save_path,start_pos,new Boolean[]{false},listener);
	}
	
	public static boolean downloadFile(String url, String save_path, long start_pos,Boolean[] isCancel, IDownSoftListener listener) {
		DDLog.d(logTag, "download soft: url = "+url );
		DDLog.d(logTag, "download soft: path = "+ save_path);
		DDLog.d(logTag, "start_pos = "+ start_pos);
		
		HttpURLConnection conn=null;
		InputStream is = null;
		RandomAccessFile  tmpFile = null;
		long filesize = 0;
        try {
        	URL soft_url = new URL(url);
			conn = (HttpURLConnection)soft_url.openConnection();
			DDLog.d(logTag, "download soft: conn = "+ conn.toString() );
			if(isCancel[0])// 在连接之前，检查是否退出
			{
				if (listener != null)
				{
					listener.onDownloadCancel();
				}
				return false;
			}
			conn.setRequestProperty("RANGE",
					"bytes=" + start_pos + "-");
			conn.connect();
			if(isCancel[0])// 在连接之后，读数据之前，检查是否退出
			{
				if (listener != null)
				{
					listener.onDownloadCancel();
				}
				return false;
			}
			DDLog.d(logTag, "download soft: connect finished!");
			filesize = conn.getContentLength();			
			// getContentLength gives -1 when the length is unknown; zero or less is reported as
			// failure code 0, which also keeps the percentage division below from dividing by
			// zero.
			if (filesize <=0 ) {				
				DDLog.d(logTag, "download soft: filesize Error! filesize= " + filesize);
				if (listener != null) {
					listener.onDownloadFailed(0);
				}
				return false;
			}	
			if(isCancel[0])// 在获取文件大小之后，下载数据之前，检查是否退出
			{
				if (listener != null)
				{
					listener.onDownloadCancel();
				}
				return false;
			}
			if (listener != null) {
				listener.onDownloadStart(filesize);
			}
			// 开始下载				
			DDLog.d(logTag, "download soft: filesize = " + filesize);				
			is= conn.getInputStream();
			tmpFile = new RandomAccessFile(save_path, "rw");
			// A 206 reply means the range was honoured. Any other code with a nonzero offset means
			// the body starts at byte 0, so the file is emptied and written from the start; with
			// start_pos 0 nothing needs resetting.
			if (start_pos > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				// The server sent the whole file, so write it from the beginning.
				start_pos = 0;
				tmpFile.setLength(0);
			}
			tmpFile.seek(start_pos);	       	    
			byte buf[] = new byte[1024*10];
			int count = 0;
			long totalSize = start_pos;
			long last_percent = totalSize*100/filesize;
			while (true) {
				count = is.read(buf, 0, buf.length);
				if(count <= 0)
				{
					break;
				}
				if(isCancel[0])
				{					
					if (listener != null) 
					{
						listener.onDownloadCancel();
					}
					return false;
				}
				tmpFile.write(buf, 0, count);
				totalSize += count;
				long new_percent = totalSize*100/filesize;
				// Progress fires only when the percentage has grown by 2 or more since the last
				// report, e.g. from 10 to 12 but not from 10 to 11, which limits the number of
				// callbacks.
				if (listener != null && (new_percent - last_percent) > 1) {
					listener.onDownloadProgress(totalSize, filesize);
					last_percent = new_percent;
				}
			}

		} catch (MalformedURLException e) {
			// Failure codes are -1 for a bad URL, -2 for an I/O error and -3 for anything else.
			e.printStackTrace();
			if (listener != null) {
				listener.onDownloadFailed(-1);
			}
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onDownloadFailed(-2);
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onDownloadFailed(-3);
			}
			return false;
		} finally {
			if(conn!=null)
			{
				conn.disconnect();	
			}
			
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (tmpFile != null) {
				try {
					tmpFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        
		// Reached only after the read loop ends on a count of zero or less and the finally block
		// has closed the stream and the file.
		if (listener != null) {
			listener.onDownloadFinish();
		}
	    return true;
	}
}
