/*
 * Extracts a zip archive into a directory, can pass each entry's bytes through ACkey.decodebyte2,
 * and records an md5 string so that a later call with the same string can skip extraction. Entries
 * are first written under a sibling directory named after the destination plus "_tmp". That
 * directory is then copied into the destination and deleted, so the destination is changed only
 * after all entries have been written. Any exception during extraction or copying makes Decompress
 * return false.
 */
package com.belrolia.mengliao.commonUtils;

import android.text.TextUtils;

import cn.symetix.aichang.aichangkey.ACkey;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
	/**
	 * Marker file inside the destination that holds the md5 string of the last extraction.
	 */
	private final static String MD5_FILE = "md5sum.encode";

	
	/**
	 * 
	 * @param filePathSrc
	 *            压缩文件的路径
	 * @param destSrc
	 *            解压保存的路径
	 * @param needDecode
	 *            zip压缩文件里每个文件是否需要解码
	 * @param md5
	 *            md5检测 
	 * @return true:解压成功,或已存在可用版本; false:解压失败
	 */
	public static boolean Decompress(String filePathSrc, String destSrc,
			boolean needDecode, String md5)
	{
		boolean bRet = true;
		// An empty or null source or destination path fails at once.
		if(TextUtils.isEmpty(filePathSrc) || TextUtils.isEmpty(destSrc))
			return false;

		File destDir = new File(destSrc);
		// Sibling temp directory, for example "/data/x" becomes "/data/x_tmp".
		File tmpDir = new File(String.format("%s_tmp", destDir.getPath()));
		// With an existing destination: an empty md5 returns true without checking, and a matching
		// stored md5 returns true. A mismatch falls through and extracts again over the existing
		// content.
		if(destDir.exists())
		{
			//需要md5检验,且与已有版本一致时无需解压
			if(!TextUtils.isEmpty(md5))
			{
				String curMd5 = FileUtils.getFileContent(new File(destDir, MD5_FILE).getPath());
				if(md5.equals(curMd5))
					return true;
			}
			
			//不需要md5检验,已存在版本默认可用
			if(TextUtils.isEmpty(md5))
				return true;
		}
		
		try
		{
			ZipInputStream zis = new ZipInputStream(new FileInputStream(
					filePathSrc));
			BufferedInputStream bis = new BufferedInputStream(zis);

			ZipEntry zipEntry;
			while ((zipEntry = zis.getNextEntry()) != null)
			{
				File outFile = new File(tmpDir, zipEntry.getName());
				// Canonical paths reject entries such as "../x" that would land outside the temp
				// directory. The IOException thrown here is caught below and makes the method
				// return false.
				if (!isInsideDir(tmpDir, outFile))
					throw new IOException("Zip entry outside of target directory: " + zipEntry.getName());
				if (!outFile.exists())
					new File(outFile.getParent()).mkdirs();
				if (zipEntry.isDirectory())
				{
					outFile.mkdirs();
					continue;
				} else
				{
					// An existing file is deleted so the entry is written fresh.
					if (outFile.exists() && outFile.isFile())
						outFile.delete();
				}
				FileOutputStream fos = new FileOutputStream(outFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				int cnt = 0;
				// The buffer is sized from the entry header; an unknown size of -1 is handled by
				// reading the entry until it ends.
				int byteCount = (int) zipEntry.getSize();

				byte[] data;
				int read;
				if (byteCount < 0)
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					while ((read = bis.read(buf, 0, buf.length)) != -1)
						baos.write(buf, 0, read);
					data = baos.toByteArray();
					cnt = data.length;
				} else
				{
					data = new byte[byteCount];
					// Once cnt reaches byteCount the requested length is zero, read returns 0 and
					// the loop ends; it also ends when the stream is exhausted.
					while ((read = bis.read(data, cnt, byteCount - cnt)) > 0)
					{
						cnt += read;
					}
				}
				// Entries with no bytes read become empty files and skip decoding.
				if (cnt > 0)
				{
					if (needDecode)
						data = ACkey.decodebyte2(data, cnt);
					bos.write(data);
				}
				bos.close();
				fos.close();
			}
			
			//写入md5,供下次检验
			if(!TextUtils.isEmpty(md5))
			{
				// The md5 file is written into the temp directory so it is copied into the
				// destination along with the entries.
				File FileMd5 = new File(tmpDir, MD5_FILE);
				FileOutputStream fos = new FileOutputStream(FileMd5);
				fos.write(md5.getBytes());
				fos.close();
			}
			
			File srcDir = new File(tmpDir.getPath());
			
			// Copies first and deletes the temp directory only after the copy has returned.
			FileUtils.copyDirectiory(srcDir.getPath(), destSrc);
			FileUtils.delete(srcDir);
		}
		catch(Exception e)
		{
			return false;
		}
		return bRet;
	}
	
	/**
	 * Canonicalizes both paths and adds a trailing separator to the base. For base "/a/tmp", a
	 * file "/a/tmp_x/f" is rejected, while "/a/tmp/f" and "/a/tmp" itself are accepted.
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath)
				|| filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	/**
	 * Reads the whole file into an array sized from its length, then returns the decodebyte2
	 * result for the bytes read.
	 */
	public static byte[] testdecode(File f) throws Exception
	{
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
		int byteCount = (int)f.length();

		byte[] data = new byte[byteCount];
		int cnt = 0;
		int read;
		while ((read = bis.read(data, cnt, byteCount - cnt)) > 0)
		{
			cnt += read;
		}
		
		return ACkey.decodebyte2(data, cnt);
	}
	private final static String TAG = "ZipUtils";
}
