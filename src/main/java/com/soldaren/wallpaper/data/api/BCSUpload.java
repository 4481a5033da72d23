/*
 * Uploads a list of wallpaper images and videos to a storage host by HTTP PUT on a background
 * thread, then passes a JSON summary of the uploaded media to a caller-supplied report callback.
 * putObjects first sums the expected byte total. A worker thread then builds a target URI for each
 * file with getUploadUri, PUTs it through putObject (for videos also the thumbnail), and collects
 * metadata. Every listener event is posted as a handler message, so the progress and success
 * counters and the uploading flag are updated on the main looper. A run ends with MSG_ALL_SUCCESS
 * or MSG_UPLOAD_FAILED, and onDestroy drops the handler, listener and singleton.
 */
package com.soldaren.wallpaper.data.api;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.Md5Util;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.MelnodexUserID;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.StringUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BCSUpload {
    private final static String logTag = "BCSUpload";
    /**
     * Created lazily by getInstance. onDestroy resets it to null, so the next getInstance builds a
     * new object with a fresh handler.
     */
    private static BCSUpload instance = null;
    /**
     * Read once in the static initializer from the "bcs_host" config entry, with a built-in
     * fallback host. Config changes after class load are not seen.
     */
    private static String bcsHost;

    /**
     * These codes travel as arg1 of MSG_UPLOAD_FAILED and reach onUploadFailed as its reason
     * argument.
     */
    public static final int FAIL_FIND_FILE = 1000;          // 无法找到文件
    public static final int FAIL_GENERATE_URI = 1001;       // 无法生成服务器url
    public static final int FAIL_NETWORK_ERROR = 1002;      // 网络错误
    public static final int FAIL_REPORT_SERVER = 1003;      // 向服务器汇报错误

    /**
     * Message codes exchanged only between the upload thread and the main-thread handler below.
     */
    private static final int MSG_UPLOAD_BEGIN = 100;
    private static final int MSG_UPLOAD_PROGRESS = 101;
    private static final int MSG_ALL_SUCCESS = 102;
    private static final int MSG_ONE_SUCCESS = 103;
    private static final int MSG_UPLOAD_FAILED = 104;

    /**
     * The final target is bcsHost + "/wallpaper/wp-upload/" + the yyyyMMdd day + "/" + the hashed
     * name + "." + the extension.
     */
    private static final String BASE_PATH = "/wallpaper";
    private static final String UPLOAD_PATH = "/wp-upload/";

    /**
     * Shared by every file in one run, so the 100 ms progress throttle carries across file
     * boundaries. It is reset to 0 by putObjects.
     */
    private long lastProgressTime;
    private long totalSize = 0;
    private long uploadedSize = 0;
    private int successCount = 0;
    private int totalCount = 0;
    /**
     * Blocks overlapping runs. It is set in putObjects and cleared only in handleMessage, which
     * returns early when no listener is set.
     */
    private boolean uploading = false;
    private UploadListener listener;

    static {
        bcsHost = ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("bcs_host"), "http://media-upload.example");
    }

    /**
     * The Handler field is bound to the main looper, so the first call may come from any thread.
     */
    public static BCSUpload getInstance() {
        if (instance == null) {
            synchronized (BCSUpload.class) {
                if (instance == null) {
                    instance = new BCSUpload();
                }
            }
        }
        return instance;
    }

    /**
     * 根据userID，name和当前日期计算BCS上传的uri
     */
    public static String getUploadUri(String from, String userPath, boolean isVideo) {
        // A null result here is reported by putObjects as FAIL_GENERATE_URI.
        if (userPath == null || userPath.length() == 0) {
            return null;
        }
        try {
            String ext = "";
            // For "a.photo.jpeg" the text after the last dot is "jpeg", which is kept. For
            // "clip.webm5" (five characters) or "x." (empty) the default below is used instead.
            int pos = userPath.lastIndexOf(".");
            if (pos >= 0&& pos+1 < userPath.length())
            {
                ext = userPath.substring(pos+1);
            }
            if (ext.length() == 0 || ext.length() > 4)
            {
                ext = isVideo ? "mp4" : "jpg";
            }

            //获取当前日期，自1970.1.1开始以毫秒为单位
            long ms = System.currentTimeMillis();
            //将long转换为Date,并定义Date存储格式
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // Uses the device's default time zone, so the folder is the local calendar day.
            String time = formatter.format(new Date(ms));

            // The name comes from the path and the device ID, not from the file contents. The same
            // path on the same device and the same day therefore always yields the same URI.
            byte[] md5 = Md5Util.getMd5((userPath + "@" + MelnodexUserID.ANDROID_ID).getBytes());
            //BigInteger能处理任意大小的数
            BigInteger bigInt = new BigInteger(md5).abs();
            //转换为36进制字符串
            String md5str = bigInt.toString(36);
            // A video whose from is "abc" gets a name of the form "abc_<hash>".
            if (from != null && from.length() > 0) {
                md5str = from + "_" + md5str;
            }
            String uri = bcsHost + BASE_PATH + UPLOAD_PATH + time + "/" + md5str;
            uri = uri + "." + ext;
            return uri;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * After this, the worker thread's sends are skipped because they check handler for null. A
     * thread already started keeps uploading, but its events are lost.
     */
    public void onDestroy() {
        handler.removeMessages(MSG_UPLOAD_BEGIN);
        handler.removeMessages(MSG_UPLOAD_PROGRESS);
        handler.removeMessages(MSG_ONE_SUCCESS);
        handler.removeMessages(MSG_ALL_SUCCESS);
        handler.removeMessages(MSG_UPLOAD_FAILED);
        handler = null;
        listener = null;
        instance = null;
    }

    /**
     * All callbacks are invoked on the main thread from handleMessage.
     */
    public interface UploadListener {
        void onUploadBegin();

        void onUploadProgress(long successBytes, long totalBytes);

        /**
         * successNum rises on every PUT that returns 200, thumbnails included. One video therefore
         * gives (1,1) and then (2,1).
         */
        void onOneSuccess(int successNum, int totalNum);

        void onAllSuccess();

        /**
         * Depending on reason, arg is a local path, an exception, a response body, the report
         * callback's data, or null.
         */
        void onUploadFailed(int reason, Object arg);
    }

    /**
     * Returned by the report callback. A false success fails the run with data passed to the
     * listener as arg.
     */
    public static class ReportResult {
        private boolean success = true;
        private Object data = null;

        public ReportResult(boolean success, Object data) {
            this.success = success;
            this.data = data;
        }
    }

    /**
     * Called on the upload thread after all files are stored. Its result decides between
     * all-success and FAIL_REPORT_SERVER.
     */
    public interface ReportToServerCallback {
        ReportResult reportToServer(JSONObject jsonObject);
    }

    /**
     * Returns -1 for null and 0 for other subtypes. The value is the declared size, so unlike the
     * byte total it does not fall back to the file length.
     */
    private int getSizeInBytes(BaseData data) {
        if (data == null) {
            return -1;
        }
        if (data instanceof WallpaperData) {
            return ((WallpaperData) data).size_in_byte;
        } else if (data instanceof VideoData) {
            return ((VideoData) data).size_in_byte;
        }
        return 0;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void putObjects(final ArrayList<BaseData> dataList, final ReportToServerCallback reportCallback) {
        // Returns silently, with no callback, while a run is in progress.
        if (uploading)
            return;
        uploading = true;
        totalSize = 0;
        totalCount = 0;
        uploadedSize = 0;
        successCount = 0;
        lastProgressTime = 0;

        // Begin is posted before the null check, so a null list yields onUploadBegin followed by
        // onUploadFailed(FAIL_FIND_FILE).
        if (handler != null) {
            handler.sendEmptyMessage(MSG_UPLOAD_BEGIN);
        }

        if (dataList == null) {
            notifyFailure(FAIL_FIND_FILE, null);
            return;
        }

        // Uses the declared size when positive, otherwise the size FileUtil reports for the path.
        // Thumbnails are not counted, yet their bytes still arrive as progress. A 5000-byte video
        // with an 800-byte thumbnail reaches 5800 uploaded bytes, which the handler clamps to
        // 5000.
        for (BaseData data : dataList) {
            if (data instanceof WallpaperData) {
                WallpaperData wallpaperData = (WallpaperData) data;
                int size = wallpaperData.size_in_byte;
                if (size > 0) {
                    totalSize += size;
                } else {
                    totalSize += FileUtil.getDirSize(wallpaperData.url);
                }
            } else if (data instanceof VideoData) {
                VideoData videoData = (VideoData) data;
                int size = videoData.size_in_byte;
                if (size > 0) {
                    totalSize += size;
                } else {
                    totalSize += FileUtil.getDirSize(videoData.url);
                }
            }
        }
        // Counts every list entry, including null or other-typed entries, which later fail with
        // FAIL_FIND_FILE.
        totalCount = dataList.size();

        // Items are handled in order and the first failure ends the run. Files already stored stay
        // on the host and no report is made.
        new Thread() {
            @Override
            public void run() {
                JSONObject jObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                for (BaseData data : dataList) {
                    String localPath = getDataUrl(data);
                    if (StringUtils.isEmpty(localPath)) {
                        notifyFailure(FAIL_FIND_FILE, null);
                        return;
                    }
                    // Only videos carry a from prefix; images get an unprefixed name.
                    boolean is_video = data instanceof VideoData;
                    String fromID = null;
                    if (is_video) {
                        VideoData videoData = (VideoData) data;
                        fromID = videoData.from;
                    }
                    String videoUri = getUploadUri(fromID, localPath, is_video);
                    if (videoUri == null) {
                        notifyFailure(FAIL_GENERATE_URI, localPath);
                        return;
                    }
                    JSONObject jObj = new JSONObject();
                    // JSON errors are only printed, and the item is still uploaded with whatever
                    // metadata was set.
                    try {
                        jObj.put("user_path", localPath);
                        jObj.put("url", videoUri);
                        jObj.put("size", getSizeInBytes(data));
                        if (data instanceof WallpaperData) {
                            jObj.put("type", "image");
                            jObj.put("width", ((WallpaperData) data).width);
                            jObj.put("height", ((WallpaperData) data).height);
                        } else if (data instanceof VideoData) {
                            jObj.put("type", "video");
                            jObj.put("duration", ((VideoData) data).duration);
                            jObj.put("audio", ((VideoData) data).has_sound);
                            putVideoInfo(localPath, jObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A false result means putObject has already posted the failure, so the thread
                    // only stops.
                    boolean suc = putObject(localPath, videoUri);
                    if (!suc) {
                        return;
                    }

                    if (is_video) {
                        // 上传视频缩略图
                        VideoData videoData = (VideoData) data;
                        String thumbPath = videoData.thumb_url;
                        if (StringUtils.isEmpty(thumbPath)) {
                            notifyFailure(FAIL_FIND_FILE, null);
                            return;
                        }
                        // The thumbnail shares the video's prefix and, lacking its own extension,
                        // defaults to jpg.
                        String thumbUri = getUploadUri(videoData.from, thumbPath, false);
                        if (thumbUri == null) {
                            notifyFailure(FAIL_GENERATE_URI, thumbPath);
                        }
                        suc = putObject(thumbPath, thumbUri);
                        if (!suc)
                            return;
                        try {
                            jObj.put("thumb_url", thumbUri);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // An item is added only after its file and, for a video, its thumbnail have
                    // uploaded.
                    jsonArray.put(jObj);
                }

                try {
                    // The report payload has the form {"media":[...]}, one object per item.
                    jObject.put("media", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 上传成功，通知服务器
                if (reportCallback == null) {
                    // A missing callback counts as a report failure even though every file was
                    // stored.
                    notifyFailure(FAIL_REPORT_SERVER, null);
                    return;
                }
                // A null result fails with no arg; a false success passes ret.data as arg.
                ReportResult ret = reportCallback.reportToServer(jObject);
                if (ret == null) {
                    notifyFailure(FAIL_REPORT_SERVER, null);
                    return;
                } else if (!ret.success) {
                    notifyFailure(FAIL_REPORT_SERVER, ret.data);
                    return;
                }

                // 服务器处理结束，通知successfully
                if (handler != null) {
                    // All-success is posted only after the report succeeds.
                    handler.sendEmptyMessage(MSG_ALL_SUCCESS);
                }
            }
        }.start();
    }

    /**
     * Returns null for null data and "" for subtypes other than the two media types.
     */
    private String getDataUrl(BaseData data) {
        if (data == null) {
            return null;
        } else if (data instanceof WallpaperData) {
            return ((WallpaperData) data).url;
        } else if (data instanceof VideoData) {
            return ((VideoData) data).url;
        } else {
            return "";
        }
    }

    /**
     * Returns true only on HTTP 200. Every false return has already posted MSG_UPLOAD_FAILED, so
     * callers must not report again.
     */
    private boolean putObject(String localPath, String targetPath) {
        DDLog.d(logTag, "putObject in");
        HttpURLConnection con = null;
        DataOutputStream ds = null;
        DataInputStream dis = null;
        InputStream is = null;

        String result = null;
        File file = new File(localPath);
        // A missing file fails before any connection is opened.
        if (!file.exists()) {
            notifyFailure(FAIL_FIND_FILE, localPath);
            return false;
        }
        try {
            URL url = new URL(targetPath);
            con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(30 * 1000);
            con.setConnectTimeout(30 * 1000);
            con.setDoOutput(true);
            con.setDoInput(true);
            // Without fixed-length mode, HttpURLConnection may buffer the whole body in memory
            // before sending. The long overload is used only on KitKat and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                con.setFixedLengthStreamingMode(file.length());
            }
            con.setUseCaches(false);
            con.setAllowUserInteraction(false);
            //配置请求方法
            con.setRequestMethod("PUT");
            // 配置请求Content-Length
            con.setRequestProperty("Content-length", "" + file.length());
            // 配置客户端可以接受的媒体类型
            con.setRequestProperty("Accept", "*/*");

            con.setRequestProperty("Content-Type", "binary/octet-stream");
            //配置通信方式是持久链接还是即时链接
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            DDLog.d(logTag, "output before");
            //文件输出流
            ds = new DataOutputStream(con.getOutputStream());
            dis = new DataInputStream(new FileInputStream(localPath));
            int bytes = 0;
            byte[] bufferOut = new byte[1024];
            int writeSize = 0;
            // The file is copied in 1024-byte reads. A 2500-byte file reads 1024, 1024 and 452.
            while ((bytes = dis.read(bufferOut)) != -1) {
                //将buff里的文件内容写入输出流
                ds.write(bufferOut, 0, bytes);
                writeSize += bytes;
                long curTime = System.currentTimeMillis();
                // At most one progress message is sent per 100 ms, each carrying the bytes written
                // since the last one. If only the first read passes the threshold, 1024 is sent
                // now and the remaining 1476 is flushed after the loop.
                if (curTime - lastProgressTime > 100) {
                    lastProgressTime = curTime;
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = MSG_UPLOAD_PROGRESS;
                        msg.arg1 = writeSize;
                        handler.sendMessage(msg);
                        // 进度消息只携带上次通知之后写入的字节数
                        writeSize = 0;
                    }
                }
            }
            // Flushes the unsent remainder, so the deltas for one file add up to its length.
            if (writeSize != 0 && handler != null) {
                Message msg = new Message();
                msg.what = MSG_UPLOAD_PROGRESS;
                msg.arg1 = writeSize;
                handler.sendMessage(msg);
            }

            // Any code other than 200, including other 2xx codes, takes the failure branch.
            int code = con.getResponseCode();
            DDLog.d(logTag, "responseCode-----" + code);
            if (HttpURLConnection.HTTP_OK == code) {
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_ONE_SUCCESS);
                }
                return true;
            } else {
                is = con.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            }

        } catch (Exception e) {
            // Any failure to connect, write or read fails the run with the exception as arg.
            e.printStackTrace();
            result = ConvertUtil.convertToString(e.getMessage(), "");
            DDLog.e(logTag, "bcs upload exception");
            notifyFailure(FAIL_NETWORK_ERROR, e);
            return false;
        } finally {
            // The finally block also runs after the successful return, so streams and the
            // connection are always released.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ds != null) {
                try {
                    ds.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
        // Reached only for a non-200 response read without an exception; its body text becomes the
        // failure arg.
        DDLog.d("cm httppostcore return:", result);
        notifyFailure(FAIL_NETWORK_ERROR, result);
        return false;
    }

    private void putVideoInfo(String localPath, JSONObject jObj) {
        if (localPath == null) {
            return;
        }
        // albumid and musicid are added only when the helper returns at least two values.
        String[] params = CommonUtils.getSlideVideoParams(localPath);
        if (params == null || params.length < 2) {
            return;
        }
        try {
            jObj.put("albumid", params[0]);
            jObj.put("musicid", params[1]);
        } catch (JSONException e) {
            DDLog.e(logTag, "putVideoInfo: " + e.getMessage());
        }
    }

    /**
     * msg.obj stays null when arg is null. With no handler the message is dropped.
     */
    private void notifyFailure(int failReason, Object arg) {
        Message msg = new Message();
        msg.what = MSG_UPLOAD_FAILED;
        msg.arg1 = failReason;
        if (arg != null) {
            msg.obj = arg;
        }
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Bound to the main looper, so counter updates and callbacks run on the main thread whichever
     * thread posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // With no listener set, every message is dropped, including the state resets in the
            // cases below.
            if (listener == null) {
                return;
            }

            switch (msg.what) {
                case MSG_UPLOAD_BEGIN:
                    listener.onUploadBegin();
                    break;

                case MSG_UPLOAD_PROGRESS:
                    uploadedSize += msg.arg1;
                    // A total of 0, for example when all sizes are 0 and the files are missing,
                    // becomes 1. A 1024-byte delta then clamps to 1 and reports (1,1).
                    if (totalSize == 0) {
                        totalSize = 1;
                    }

                    if (uploadedSize > totalSize) {
                        uploadedSize = totalSize;
                    }
                    listener.onUploadProgress(uploadedSize, totalSize);
                    break;

                case MSG_ONE_SUCCESS:
                    // Raised to 1 only to keep the denominator non-zero.
                    if (totalCount == 0) {
                        totalCount = 1;
                    }

                    successCount++;
                    listener.onOneSuccess(successCount, totalCount);
                    break;

                case MSG_ALL_SUCCESS:
                    // Clearing the flag here lets the next putObjects call start.
                    uploading = false;
                    listener.onAllSuccess();
                    break;
                case MSG_UPLOAD_FAILED:
                    uploading = false;
                    int reason = msg.arg1;
                    Object arg = msg.obj;
                    listener.onUploadFailed(reason, arg);
                    break;
            }
        }
    };
}
