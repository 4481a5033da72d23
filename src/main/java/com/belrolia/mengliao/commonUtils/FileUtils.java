/*
 * Resolves and prepares app cache folders on external storage, reports free space, and performs
 * blocking file-system chores: recursive copy and delete, whole-file reads, MD5 hex digests and
 * renames. The folder helpers build on getSDCardCacheDir, which yields null whenever
 * isSDCardWriteable is false, and each then creates its named subfolder with mkdirs.
 * copyDirectiory calls copyFile for each regular file and recurses into subfolders, while delete
 * walks depth-first so children go before their parent. Most helpers report failure through a
 * null, false or -1 return rather than by throwing; copyDirectiory and copyFile throw IOException
 * instead.
 */
package com.belrolia.mengliao.commonUtils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * 文件相关操作工具类
 */
public class FileUtils {

    /**
     * 获取sdcard上储存Cache的目录,sdcard不可写时返回null
     * @param context 上下文
     * @return 缓存文件目录
     */
    public static File getSDCardCacheDir(Context context) {
        // Stays null unless external storage is mounted read-write, so callers must be ready for a
        // null result.
        File cacheDir = null;
        if(isSDCardWriteable()) {
            cacheDir = context.getExternalCacheDir();
            // The fallback path is only built here as a File; no folder is created on disk for it.
            if (cacheDir == null) {
                // 系统未提供外部缓存目录时自行拼出路径
                final String cacheDirName =
                        "/Android/data/" + context.getPackageName() + "/cache/";
                cacheDir = new File(Environment.getExternalStorageDirectory().getPath() +
                        cacheDirName);
            } else {
                // 防止缓存内容被媒体库扫描
                File nomediaFile = new File(cacheDir, ".nomedia");
                // A failure to create the marker file is swallowed, and the cache folder is still
                // returned without it.
                try {
                    if (!nomediaFile.exists()) {
                        nomediaFile.createNewFile();
                    }
                } catch (IOException ignored) {
                }
            }
        }
        return cacheDir;
    }


    /**
     * Nests a facezip folder under the external cache folder and creates it, with any missing
     * parents, on first use; the File is returned whether or not mkdirs succeeded.
     */
    public static File getFaceZipCacheDir(Context context) {
        File cache = getSDCardCacheDir(context);
        File faceZip = new File(cache, "facezip");
        if(!faceZip.exists()) {
            faceZip.mkdirs();
        }
        return faceZip;
    }


    /**
     * Follows the same pattern as getFaceZipCacheDir with a tmp folder; getTmpDir builds the same
     * path from the application context and returns it as an absolute path string.
     */
    public static File getTmpCacheDir(Context context) {
        File cache = getSDCardCacheDir(context);
        File tmp = new File(cache, "tmp");
        if(!tmp.exists()) {
            tmp.mkdirs();
        }
        return tmp;
    }

    /**
     * 获取一个临时文件夹
     */
    public static  String getTmpDir(){
        // Takes its context from Utilities.getApplicationContext, so callers need no Context of
        // their own.
        Context ctx = Utilities.getApplicationContext();
        File cache = getSDCardCacheDir(ctx);
        File tmp = new File(cache, "tmp");
        if(!tmp.exists()) {
            tmp.mkdirs();
        }
        return tmp.getAbsolutePath();
    }


    /**
     * When DevicesUtils.legacyDevices is true, the platform's answer is returned; otherwise the
     * method answers true without querying the platform.
     */
    @TargetApi(9)
    public static boolean isSDCardRemovable(){
        if(DevicesUtils.legacyDevices()){
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }


    /**
     * MEDIA_MOUNTED already differs from the read-only state, so the result is true exactly when
     * the state string equals MEDIA_MOUNTED.
     */
    public static boolean isSDCardWriteable() {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) &&
                !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Free bytes are the available block count times the block size, computed in long: 1000
     * available blocks of 4096 bytes give 4,096,000. Returns -1 when storage is not mounted or
     * when StatFs rejects the path with IllegalArgumentException.
     */
    public static long getSDCardWriteAvailableSize() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long blockSize = sf.getBlockSize();
                long availCount = sf.getAvailableBlocks();
                return availCount * blockSize;
            } catch (IllegalArgumentException ignored) {
            }
        }
        return -1;
    }


    /**
     * Uses the same arithmetic for the internal data partition, but with no mount check and no -1
     * fallback, so an exception from StatFs reaches the caller.
     */
    public static long getDataWriteAvailableSize(){
        File datadir = Environment.getDataDirectory();
        StatFs sf =  new StatFs(datadir.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        return  availCount * blockSize;
    }


    /**
     * The target folder is created first so copyFile can open files inside it. Example: copying /a
     * with subfolder b recurses into copyDirectiory("/a/b", target + "/b"). Entries that are
     * neither a file nor a folder are skipped.
     */
    public static void copyDirectiory(String sourceDir, String targetDir) throws IOException {
        new File(targetDir).mkdirs();
        // listFiles returns null for a missing or unreadable source, which is reported as an
        // IOException.
        File[] file = (new File(sourceDir)).listFiles();
        if (file == null) {
            throw new IOException("Cannot list directory: " + sourceDir);
        }
        for (int i = 0; i < file.length; i++) {
            if (file[i].isFile()) {
                File sourceFile = file[i];
                File targetFile =
                        new File(new File(targetDir).getAbsolutePath()
                                + File.separator + file[i].getName());
                copyFile(sourceFile, targetFile);
            } else if (file[i].isDirectory()) {
                String dir1 = sourceDir + "/" + file[i].getName();
                String dir2 = targetDir + "/" + file[i].getName();
                copyDirectiory(dir1, dir2);
            }
        }
    }


    /**
     * Read and write failures are passed to ThrowableExtension.printStackTrace and then rethrown as IOException.
     */
    public static void copyFile(File sourceFile, File targetFile)
            throws IOException {
        // The streams are declared outside the try so the finally block can close whichever ones
        // were actually opened.
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        try {
            inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
            outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
            // Copies in 5120-byte chunks. read returns -1 at end of file, and the last pass may
            // fill less than the buffer, hence write(b, 0, len).
            byte[] b = new byte[1024 * 5];
            int len = 0;
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }
            outBuff.flush();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            throw e;
        } finally {
            if (inBuff != null)
                inBuff.close();
            if (outBuff != null)
                outBuff.close();
        }
    }


    /**
     * Null or empty paths are ignored instead of being turned into a File.
     */
    public  static void delete(String path){
        if (TextUtils.isEmpty(path)){
            return;
        }
        delete(new File(path));
    }


    /**
     * Deletes files directly and folders depth-first, because File.delete removes a directory only
     * once it is empty. A null listFiles result, as for an unreadable folder, is handled like an
     * empty folder. The results of File.delete are ignored, so failures are silent.
     */
    public static void delete(File file){
        if (file == null){
            return;
        }
        if (file.isFile()){
            file.delete();
            return;
        }
        if(file.isDirectory()){
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0){
                file.delete();
                return;
            }
            for (int i = 0 ; i < childFiles.length;i++){
                delete(childFiles[i]);
            }
            file.delete();
        }
    }


    /**
     * A regular file at the path is removed and replaced by a folder. A true result only means no
     * exception was thrown; the outcome of mkdirs is not checked.
     */
    public static boolean ensureDirectory(String path){
        try {
            File f = new File(path);
            if(f.exists() && !f.isDirectory()){
                f.delete();
            }
            if(!f.exists()){
                f.mkdirs();
            }
            return true;
        } catch (Exception e) {
            Log.e("Utilities", "ensureDirectory" + " - " + e);
            return false;
        }
    }

    /**
     * 获取指定文件夹下的直接子文件
     */
    public static ArrayList<File> getFiles(File dir, ArrayList<File> fileList){
        // Appends only the immediate children to the caller's list and returns that same list. A
        // null dir, a plain file or an empty folder leaves the list unchanged.
        if (dir == null || dir.isFile()){
            return fileList;
        }
        if (dir != null && dir.isDirectory()){
            File[] fs = dir.listFiles();
            if (fs != null && fs.length != 0){
                for (File f : fs){
                    fileList.add(f);
                }
            }
        }
        return fileList;
    }


    /**
     * Feeds the file to an MD5 digest in 1024-byte chunks. A missing file, a non-file or any
     * exception yields null.
     */
    public static String getFileMD5(File file) {
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
        byte[] md5Bytes = digest.digest();
        // 每个字节转为两位十六进制
        StringBuffer hex = new StringBuffer(md5Bytes.length * 2);
        // Each byte becomes two lowercase hex digits, from its high nibble and then its low
        // nibble. For example, byte 0xA5 (int -91) gives 0xA0 >> 4 = 10, written as 'a', then 5,
        // written as '5'. The 16-byte digest therefore gives a 32-character string. Masking with
        // 0xf0 before shifting drops the sign-extended bits.
        for (int i = 0; i < md5Bytes.length; i++) {
            hex.append(Character.forDigit((md5Bytes[i] & 0xf0) >> 4, 16));
            hex.append(Character.forDigit(md5Bytes[i] & 0xf, 16));
        }
        return hex.toString();
    }


    public static String getFileMD5(String path) {
        File file = new File(path);
        return getFileMD5(file);
    }


    public static byte[] getFileBytes(String filePath){
        File file = new File(filePath);
        try {
            if(file.exists()){
                long fileSize = file.length();
                // The buffer is sized from length() and filled in a loop because one read may
                // return fewer bytes than requested. The loop also stops when read reports end of
                // stream early.
                byte[] buffer = new byte[(int) fileSize];
                BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
                int offset = 0;
                int numRead = 0;
                while (offset < buffer.length && (numRead = input.read(buffer, offset, buffer.length - offset)) >= 0) {
                    offset += numRead;
                }
                input.close();
                return buffer;
            }
        } catch (Exception e) {
        }
        // Reached when the file does not exist or when any exception was thrown while reading.
        return null;
    }

    public static String getFileContent(String filePath){
        String result = null;
        byte[] buffer = getFileBytes(filePath);
        if (buffer != null){
            // new String(byte[]) decodes with the platform default charset.
            result = new String(buffer);
        }
        return result;
    }

    /**
     * @brief 重命名文件名
     */
    public static boolean rename(String oldFileName,String newFileName){
        // Null or empty names return false before any File is built. Otherwise the result is what
        // renameTo reports, and an exception also gives false.
        if (oldFileName == null || oldFileName.length() == 0 || newFileName == null || newFileName.length() == 0) {
            return false;
        }
        boolean  ret = false;
        try {
            File file_old = new File(oldFileName);
            File file_new = new File(newFileName);
            ret = file_old.renameTo(file_new);
        } catch (Exception e) {
        }
        return ret ;
    }

}
