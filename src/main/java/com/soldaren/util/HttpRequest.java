/*
 * Builds and sends the app's HTTP requests to its ring service. It classifies the current network,
 * downloads files whole or resumed from a byte offset, and forms query strings for ring lists,
 * search, favorites, uploads, ads, feedback and logging. Almost every service request starts from
 * commonParams, which is assembled once at class load, then appends "&type=..." and its own
 * fields. It then passes the string through encodePara and prefixes it with getServiceUrl. Both
 * steps test the same NativeDES.isLoadLibSuccess() flag, so encrypted parameters always go to the
 * encrypted endpoint and plain ones to the plain endpoint. sendRequest wraps that sequence;
 * fire-and-forget logging runs on DDThreadPool.
 */
package com.soldaren.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmsc.cmmusic.init.GetAppInfo;
import com.soldaren.App;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingAntiStealData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.observers.IDownSoftListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * All members are static and the class keeps no per-instance state; the shared values are the
 * constants and the identity fields filled when the class loads.
 */
public class HttpRequest {
  private static final String logTag = HttpRequest.class.getSimpleName();

  /** 获取网络类型: 0 网络不可用, 1 WIFI, 2 2G移动或未知网络, 3 3G移动网络 */
  public static int checkNetwork() {
    // No network info, or a network that is not both available and connected, yields 0 before the
    // type is examined.
    NetworkInfo ni = CommonUtils.getNetworkInfo();
    if (ni == null || !ni.isAvailable() || !ni.isConnected()) {
      return 0;
    }
    int nType = ni.getType();
    if (nType == ConnectivityManager.TYPE_WIFI) {
      return 1;
    } else if (nType == ConnectivityManager.TYPE_MOBILE) {
      // The mobile subtype decides between 2 and 3. GPRS, EDGE, UMTS, 1xRTT, IDEN and UNKNOWN
      // count as 2, while CDMA, the EVDO variants, the HSPA family, LTE and EHRPD count as 3. For
      // example, subtype 13 matches networkTypeLte and returns 3.
      switch (CommonUtils.getMobileNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
          DDLog.d(logTag, "mobile: GPRS");
          return 2;
        case TelephonyManager.NETWORK_TYPE_EDGE:
          DDLog.d(logTag, "mobile: EDGE");
          return 2;
        case TelephonyManager.NETWORK_TYPE_UMTS:
          DDLog.d(logTag, "mobile: UMTS");
          return 2;
        case TelephonyManager.NETWORK_TYPE_CDMA:
          DDLog.d(logTag, "mobile: CDMA");
          return 3;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
          DDLog.d(logTag, "mobile: EVDO_0");
          return 3;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
          DDLog.d(logTag, "mobile: EVDO_A");
          return 3;
        case TelephonyManager.NETWORK_TYPE_1xRTT:
          DDLog.d(logTag, "mobile: 1xRTT");
          return 2;
        // networkTypeHsdpa and its siblings are compile-time constants declared further down,
        // which is why they can serve as case labels even though they appear after this method.
        case networkTypeHsdpa:
          DDLog.d(logTag, "mobile: HSDPA");
          return 3;
        case networkTypeHsupa:
          DDLog.d(logTag, "mobile: HSUPA");
          return 3;
        case networkTypeHspa:
          DDLog.d(logTag, "mobile: HSPA");
          return 3;
        case TelephonyManager.NETWORK_TYPE_IDEN:
          DDLog.d(logTag, "mobile: IDEN");
          return 2;
        case networkTypeEvdoB:
          DDLog.d(logTag, "mobile: EVDO_B");
          return 3;
        case networkTypeLte:
          DDLog.d(logTag, "mobile: LTE");
          return 3;
        case networkTypeEhrpd:
          DDLog.d(logTag, "mobile: EHRPD");
          return 3;
        case networkTypeHspap:
          DDLog.d(logTag, "mobile: HSPAP");
          return 3;
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
          DDLog.d(logTag, "mobile: UNKNOWN");
          return 2;
        // Any subtype not listed, including values above 15, falls back to 2.
        default:
          return 2;
      }
    }
    // 没有知道的网络
    return 2;
  }

  /** 对网络类型做更详细的描述 */
  public static String checkNetworkString() {
    // Uses the same availability test as checkNetwork, but reports the failure as the word
    // "unavailable" instead of 0.
    NetworkInfo ni = CommonUtils.getNetworkInfo();
    if (ni == null || !ni.isAvailable() || !ni.isConnected()) {
      return "unavailable";
    }

    // This suffix is added to every connected result: extra info, type name and subtype name, each
    // preceded by '|'. A null getExtraInfo() is rendered as "null" by string concatenation.
    String result = "|" + ni.getExtraInfo() + "|" + ni.getTypeName() + "|" + ni.getSubtypeName();
    int nType = ni.getType();
    if (nType == ConnectivityManager.TYPE_WIFI) {
      return "wifi" + result;
    } else if (nType == ConnectivityManager.TYPE_MOBILE) {
      // Uses the same subtype-to-generation table as checkNetwork, with "2g"/"3g" in place of 2/3.
      // A change to one mapping must be made in both methods to keep them consistent.
      switch (CommonUtils.getMobileNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
          DDLog.d(logTag, "mobile: GPRS");
          return "2g" + result;
        case TelephonyManager.NETWORK_TYPE_EDGE:
          DDLog.d(logTag, "mobile: EDGE");
          return "2g" + result;
        case TelephonyManager.NETWORK_TYPE_UMTS:
          DDLog.d(logTag, "mobile: UMTS");
          return "2g" + result;
        case TelephonyManager.NETWORK_TYPE_CDMA:
          DDLog.d(logTag, "mobile: CDMA");
          return "3g" + result;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
          DDLog.d(logTag, "mobile: EVDO_0");
          return "3g" + result;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
          DDLog.d(logTag, "mobile: EVDO_A");
          return "3g" + result;
        case TelephonyManager.NETWORK_TYPE_1xRTT:
          DDLog.d(logTag, "mobile: 1xRTT");
          return "2g" + result;
        case networkTypeHsdpa:
          DDLog.d(logTag, "mobile: HSDPA");
          return "3g" + result;
        case networkTypeHsupa:
          DDLog.d(logTag, "mobile: HSUPA");
          return "3g" + result;
        case networkTypeHspa:
          DDLog.d(logTag, "mobile: HSPA");
          return "3g" + result;
        case TelephonyManager.NETWORK_TYPE_IDEN:
          DDLog.d(logTag, "mobile: IDEN");
          return "2g" + result;
        case networkTypeEvdoB:
          DDLog.d(logTag, "mobile: EVDO_B");
          return "3g" + result;
        case networkTypeLte:
          DDLog.d(logTag, "mobile: LTE");
          return "3g" + result;
        case networkTypeEhrpd:
          DDLog.d(logTag, "mobile: EHRPD");
          return "3g" + result;
        case networkTypeHspap:
          DDLog.d(logTag, "mobile: HSPAP");
          return "3g" + result;
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
          DDLog.d(logTag, "mobile: UNKNOWN");
          return "2g" + result;
        default:
          return "2g" + result;
      }
    }
    // 没有知道的网络
    return "2g" + result;
  }

  // 移动网络子类型
  private static final int networkTypeHsdpa = 8;
  /**
   * These numeric subtype values are compared against CommonUtils.getMobileNetworkType() in the
   * two switches above.
   */
  private static final int networkTypeHsupa = 9;
  private static final int networkTypeHspa = 10;
  private static final int networkTypeIden = 11;
  private static final int networkTypeEvdoB = 12;
  private static final int networkTypeLte = 13;
  private static final int networkTypeEhrpd = 14;
  private static final int networkTypeHspap = 15;

  // DES秘钥管理类,用于加密
  public static final NativeDES des = new NativeDES();

  /** 获取服务URL */
  private static String getServiceUrl() {
    // The endpoint must match encodePara's choice. Encrypted parameters go to mServiceURL and
    // plain parameters to mWhiteUrl, and both are chosen from the same library-load flag.
    if (NativeDES.isLoadLibSuccess()) {
      return mServiceURL;
    }
    return mWhiteUrl;
  }

  /** 从specified URL下载文件 */
  public static boolean downloadFile(String url, String savePath, boolean isUseGZIP) {
    InputStream is = null;
    OutputStream ous = null;

    // Any exception ends in false. This includes a null stream from getInputStreamFromURL, because
    // is.read then throws inside this try.
    try {
      is = getInputStreamFromURL(url, isUseGZIP);
      int size;
      byte[] buffer = new byte[4096];

      // An existing file is deleted and recreated, so no bytes from an older file remain.
      // Otherwise the parent directories are created first so that createNewFile can succeed.
      File file = new File(savePath);
      if (file.exists()) {
        file.delete();
      } else {
        // 不存在时先创建父目录
        String pathString = file.getParent();
        File parentDir = new File(pathString);
        if (!parentDir.exists()) {
          parentDir.mkdirs();
        }
      }
      file.createNewFile();
      ous = new FileOutputStream(file);
      DDLog.d(logTag, "image write begin");
      // Copies in 4096-byte chunks until read returns 0 or -1 at end of stream.
      while ((size = is.read(buffer)) > 0) {
        DDLog.d(logTag, "image write size:" + size);
        ous.write(buffer, 0, size);
      }
      ous.flush();
      DDLog.d(logTag, "image write end");
    } catch (Exception ex) {
      return false;
    } finally {
      if (ous != null) {
        try {
          ous.close();
          is.close();
        } catch (Exception e) {
        }
      }
    }
    // True only when the whole stream was copied and flushed without an exception.
    return true;
  }

  /** 断点续传软件 */
  public static boolean downloadSoftware(
      String urlString, String filePath, long start_pos, IDownSoftListener listener) {
    DDLog.d(logTag, "download soft: url = " + urlString);
    DDLog.d(logTag, "download soft: path = " + filePath);
    DDLog.d(logTag, "start_pos = " + start_pos);
    URL url;
    try {
      url = new URL(urlString);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();

      DDLog.d(logTag, "download soft: conn = " + conn.toString());

      // Asks for everything from start_pos to the end. For example, start_pos 1000 sends
      // "bytes=1000-", so getContentLength reports only the remaining bytes, not the full file
      // size.
      conn.setRequestProperty("RANGE", "bytes=" + start_pos + "-");
      conn.connect();
      DDLog.d(logTag, "download soft: connect finished!");
      int filesize = conn.getContentLength();
      // A length of 0 or -1, such as an unknown length, is reported through onDownloadFailed(0)
      // before any file is opened.
      if (filesize <= 0) { // error
        DDLog.d(logTag, "download soft: filesize Error! filesize= " + filesize);
        if (listener != null) {
          listener.onDownloadFailed(0);
        }
        return false;
      } else {
        if (listener != null) {
          // onDownloadStart receives the remaining length, while onDownloadProgress later reports
          // absolute offsets. Resuming at 1000 with 5000 bytes left therefore reports a start of
          // 5000 and progress rising toward 6000.
          listener.onDownloadStart(filesize);
        }
      }
      DDLog.d(logTag, "download soft: filesize = " + filesize);
      int read_count = 0;
      InputStream is = conn.getInputStream();
      // Mode "rw" keeps the bytes already on disk for a resume and creates the file if it does not
      // exist.
      RandomAccessFile file = new RandomAccessFile(filePath, "rw");
      if (start_pos > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
        // The server sent the whole file, so write it from the beginning.
        start_pos = 0;
        file.setLength(0);
      }
      // Seeking to start_pos places new data right after the bytes already saved; after the reset
      // above, it is 0.
      file.seek(start_pos);
      byte buffer[] = new byte[1024 * 10];
      // start_pos is reused as the running absolute offset and is reported after every chunk of up
      // to 10 KB.
      while ((read_count = is.read(buffer, 0, buffer.length)) > 0) {
        file.write(buffer, 0, read_count);
        start_pos += read_count;
        if (listener != null) {
          listener.onDownloadProgress(start_pos);
        }
      }
      // close
      file.close();
      // Listeners hear onDownloadFailed only for an invalid length; the exception paths below
      // return false without calling the listener.
      conn.disconnect();
      if (listener != null) {
        listener.onDownloadFinish();
      }
      return true;
    } catch (MalformedURLException e) {
      e.printStackTrace();
      return false;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  /** 生成 URL */
  private static String urlEncodeUtf8(String str) {
    // UTF-8 is a charset every Java runtime must support, so the null branch is not expected to
    // run. If it did, String.format would insert the text "null".
    try {
      return URLEncoder.encode(str, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return null;
    }
  }

  /** 用指定的Key加密参数 */
  public static String encodePara(String strPara) {
    // Null or empty input is returned unchanged, so null stays null.
    if (TextUtils.isEmpty(strPara)) {
      return strPara;
    }

    String result;
    // The encrypted output is URL-encoded because it is appended directly after "q=" in
    // mServiceURL, and reserved characters in the ciphertext would otherwise break the query.
    if (NativeDES.isLoadLibSuccess()) {
      // 加密
      result = URLEncoder.encode(des.Encrypt(strPara));
    } else {
      // Without the native library the parameters stay in plain key=value&... form for mWhiteUrl.
      // Values that need escaping must already have been encoded by the caller.
      result = strPara;
    }
    return result;
  }

  /** 从指定URL获取InputStream */
  public static InputStream getInputStreamFromURL(String urlString, boolean isUseGZIP) {
    // Returns null on any failure, such as a bad URL or a connect or HTTP error, after printing
    // the message; callers must check for null.
    InputStream in = null;
    try {
      URL url = new URL(urlString);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();

      // This only advertises compressed encodings; the returned stream is the raw body and is not
      // wrapped in a decoder here.
      if (isUseGZIP) {
        conn.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch");
      }
      in = conn.getInputStream();
    } catch (Exception e) {
      System.out.println(e.getMessage());
    }
    return in;
  }

  public static final String mBaseURL = "http://www.ringapp.example";
  /**
   * The suffix ends in "q=" so that the single encrypted parameter string can be appended to it
   * directly.
   */
  public static final String mServiceSuffix = "/ring_enc.php?q=";
  public static final String mRealLogSuffix = "/vlogr.php?";
  public static final String mClientLogSuffix = "/vlogc.php?";
  public static final String mOnlineDnsKey = "melnodex_dns";

  // 多多明文服务器
  public static final String mWhiteUrl = mBaseURL + "/ring.php?"; // white list,无加密的方式
  /**
   * The plain endpoint ends in "?", so plain parameters beginning with "user=" from commonParams
   * attach to it directly.
   */
  public static final String mServiceURL = mBaseURL + mServiceSuffix; // 加密服务地址
  private static final String mClientLogURL = mBaseURL + mClientLogSuffix;

  /** 从服务器获取移动彩铃的url */
  public static byte[] httpGetCMCailingUrl(String rid, boolean isRedirect, String tt) {
    // The IMSI read through GetAppInfo is added only when non-empty, so the field is left out
    // rather than sent blank.
    String paraString = GetAppInfo.getIMSIbyFile(App.getContext());
    StringBuilder sb = new StringBuilder();
    sb.append(commonParams);
    sb.append("&type=cailingurl&mode=").append(tt);
    sb.append("&cid=").append(rid);
    // 是否需要重定向
    sb.append("&nocache=").append(isRedirect ? "1" : "0");
    // 传imsi给服务器
    sb.append(TextUtils.isEmpty(paraString) ? "" : "&imsi=" + paraString);
    DDLog.d(logTag, "httpGetCMCailingUrl: " + sb.toString());
    // Returns the raw response bytes; parsing them is left to the caller.
    return sendRequest(sb.toString());
  }

  /** 获取CT彩铃的链接 */
  public static RingAntiStealData httpGetCTCailingUrl(String ctcid, boolean isRedirect) {
    // Builds and encrypts the request inline instead of through sendRequest, so a null response
    // returns null without any loadFallback call.
    String paraString =
        commonParams
            + "&type=ctcailingurl&ctcid="
            + ctcid
            + "&nocache="
            + ((isRedirect) ? "1" : "0");

    String strPara;
    DDLog.d(logTag, "paraString in plainText: " + paraString);
    strPara = encodePara(paraString);
    StringBuilder sb = new StringBuilder();
    sb.append(mServiceURL).append(strPara);
    DDLog.d(logTag, "httpGetCTCailingUrl: url = " + sb.toString());
    // The response is expected as three tab-separated fields: bitrate, format, URL.
    byte[] data = http.httpGetGZIP(sb.toString());
    if (data != null) {
      String retUrl;
      String format;
      String stringdata = null;
      String[] strarr = null;
      try {
        stringdata = new String(data, "UTF-8");
        // A limit of 0 drops trailing empty strings. For example, "128\tMP3\t<url>" gives three
        // parts, but a response whose URL field is empty gives only two and is rejected below.
        strarr = stringdata.split("\t", 0);
      } catch (UnsupportedEncodingException e) {
        return null;
      }

      // Any other field count returns null, including a count changed by extra tabs.
      if (strarr != null && strarr.length == 3) {
        int i = 0;
        for (i = 0; i < strarr.length; i++) {
          DDLog.d(logTag, "result " + i + ": " + strarr[i]);
        }
        DDLog.d(logTag, "httpGetCTCailingUrl: url =" + strarr[2]);
        DDLog.d(logTag, "httpGetCTCailingUrl: bitrate =" + strarr[0]);
        DDLog.d(logTag, "httpGetCTCailingUrl: format =" + strarr[1]);

        int bitrate = 0;
        try {
          // A non-numeric bitrate makes the whole result null rather than falling back to a
          // default.
          bitrate = Integer.valueOf(strarr[0]);
        } catch (NumberFormatException e) {
          return null;
        }
        // The format is lower-cased, so "MP3" becomes "mp3".
        format = strarr[1].toLowerCase();
        retUrl = strarr[2];

        return new RingAntiStealData(retUrl, format, bitrate);
      }
    }

    return null;
  }

  /** 获取铃声的防盗链地址，返回"码率\t格式\t地址" */
  public static byte[] httpAntiStealingLink(
      String url, int bitrate, String format, String from, String type) {
    StringBuilder sb = new StringBuilder();
    sb.append(commonParams);
    sb.append("&type=antisteal&op=").append(type);
    // The ring URL is URL-encoded because its own '?', '&' and '/' would otherwise split or
    // corrupt the query. The other values are appended as given.
    sb.append("&url=").append(URLEncoder.encode(url));
    sb.append("&br=").append(bitrate);
    sb.append("&format=").append(format);
    sb.append("&from=").append(from);
    DDLog.d(logTag, "httpAntiStealingLink: " + sb.toString());
    return sendRequest(sb.toString());
  }

  /** 上传铃声前向服务器申请铃声id，失败返回null */
  public static String httpGenRid() {
    // Null means both the request and the fallback produced nothing. Otherwise the body is decoded
    // with the default charset and trimmed, so " 12345\n" becomes "12345".
    byte[] result = sendRequest(commonParams + "&type=genrid");
    if (result == null) {
      return null;
    }
    return new String(result).trim();
  }

  /** 获取标签列表 */
  public static byte[] httpGetCategoryList() {
    StringBuilder sb = new StringBuilder();
    DDLog.d(logTag, "httpGetCategoryList, st:" + CommonUtils.getServiceType());
    // 组建参数
    sb.append(commonParams);
    sb.append("&type=getcategory");
    DDLog.d(logTag, "httpGetCategoryList: paraString = " + sb.toString());

    return sendRequest(sb.toString());
  }

  /** 获取用户的线上收藏列表 */
  public static byte[] httpGetUserFavorite() {
    // 获取用户uid
    String userId = SharedPref.loadPrefString(App.getContext(), "user_uid", "");
    // Without a stored user_uid no request is made, and the caller gets null just as for a network
    // failure.
    if (TextUtils.isEmpty(userId)) {
      DDLog.e(logTag, "not login, no online favorite ring list");
      return null;
    }

    String paraString = commonParams + "&type=getuserfavorite&uid=" + userId;
    DDLog.d(logTag, "httpGetUserFavorite: url = " + getServiceUrl() + paraString);
    String strPara;
    strPara = encodePara(paraString);
    String url = getServiceUrl() + strPara;
    DDLog.d(logTag, "httpGetUserFavorite: url = " + url);
    // Unlike sendRequest, no fallback is tried when this returns null.
    return http.httpGetGZIP(url);
  }

  /** 添加线上收藏列表 */
  public static byte[] httpAddUserFavorite(String ringId) {
    // 获取用户uid
    String userId = SharedPref.loadPrefString(App.getContext(), "user_uid", "");

    // The uid may be empty here, since this method has no login check like the one in
    // httpGetUserFavorite.
    String paraString = commonParams + "&type=adduserfavorite&uid=" + userId + "&rid=" + ringId;
    DDLog.d(logTag, "httpAddUserFavorite: url = " + getServiceUrl() + paraString);
    String strPara;
    strPara = encodePara(paraString);
    String url = getServiceUrl() + strPara;
    DDLog.d(logTag, "httpAddUserFavorite: url = " + url);
    // The body is logged with the default charset and returned unparsed; null means the request
    // failed.
    byte[] data = http.httpGetGZIP(url);
    if (data != null) {
      // 打印返回的内容
      DDLog.d(logTag, "httpAddUserFavorite: data = " + new String(data));
    }
    return data;
  }

  /** 删除线上收藏列表 */
  public static byte[] httpDelUserFavorite(String ringId) {
    // 获取用户uid
    String userId = SharedPref.loadPrefString(App.getContext(), "user_uid", "");

    String paraString = commonParams + "&type=deluserfavorite&uid=" + userId + "&rid=" + ringId;
    DDLog.d(logTag, "httpDelUserFavorite: url = " + getServiceUrl() + paraString);
    String strPara;
    strPara = encodePara(paraString);
    String url = getServiceUrl() + strPara;
    DDLog.d(logTag, "httpDelUserFavorite: url = " + url);
    // Same flow as the add call, with the type set to deluserfavorite.
    byte[] data = http.httpGetGZIP(url);
    if (data != null) {
      // 打印返回的内容
      DDLog.d(logTag, "httpDelUserFavorite: data = " + new String(data));
    }
    return data;
  }

  /** 上报用户上传自制铃声信息 */
  public static boolean httpUploadSuccess(RingData singleRing, String musicCategory) {
    String userId = SharedPref.loadPrefString(App.getContext(), "user_uid", "");
    // The cast requires the passed RingData to actually be a MakeRingData; any other subtype
    // throws ClassCastException.
    MakeRingData ring = (MakeRingData) singleRing;

    int isRecord = 0;
    // makeType 0 marks a recording, which gives isrec=1 and the record-ring folder. Any other
    // value is treated as an edited ring.
    if (ring.makeType == 0) { // 录音
      isRecord = 1;
    } else {
      isRecord = 0;
    }
    String tmpUsername = SharedPref.loadPrefString(App.getContext(), "user_upload_name", "");

    String username = "";
    if (!TextUtils.isEmpty(tmpUsername)) {
      username = tmpUsername;
    }

    String filePath = ring.localPath;
    File file = new File(filePath);
    // File.length() returns 0 for a missing file, which is then reported as length=0.
    long length = file.length();
    String fmt = FileUtils.getFileExtension(filePath);

    // The storage host comes from the ServerConfig key "bcs_domain_name". For example, rid 42 for
    // an mp3 recording gives <domain>/melnodex-ring-user-upload/record-ring/42.mp3.
    String domain = "http://" + ServerConfig.getInstance().getConfig("bcs_domain_name");
    String baseUrl = domain + "/melnodex-ring-user-upload";
    StringBuilder sb = new StringBuilder();
    if (isRecord == 1) {
      sb.append(baseUrl).append("/record-ring/");
    } else {
      sb.append(baseUrl).append("/edit-ring/");
    }
    sb.append(singleRing.rid).append(".").append(fmt);
    String dataUrl = sb.toString();

    // Free-text values and the data URL are URL-encoded so that spaces or '&' cannot split the
    // query, while rid, uid, category and fmt are inserted as given. A duration of 30 is sent as
    // 30000.
    String uploadSuccParam =
        String.format(
            "&type=uploadsucc"
                + "&rid=%s"
                + "&uid=%s"
                + "&url=%s"
                + "&isrec=%d"
                + "&audiocate=%s"
                + "&username=%s"
                + "&artist=%s"
                + "&duration=%d"
                + "&length=%d"
                + "&fmt=%s"
                + "&name=%s"
                + "&date=%s",
            singleRing.rid,
            userId,
            urlEncodeUtf8(dataUrl),
            isRecord,
            musicCategory,
            urlEncodeUtf8(username),
            urlEncodeUtf8(singleRing.artist),
            singleRing.duration * 1000, // 上报毫秒数
            length,
            fmt,
            urlEncodeUtf8(singleRing.name),
            urlEncodeUtf8(ring.makeDate));

    String paraString = commonParams + uploadSuccParam;
    DDLog.d(logTag, "httpUploadSuccess: url = " + getServiceUrl() + paraString);
    String strPara;
    strPara = encodePara(paraString);
    String url = getServiceUrl() + strPara;
    DDLog.d(logTag, "httpUploadSuccess: url = " + url);
    byte[] data = http.httpGetGZIP(url);
    if (data != null) {
      String str = new String(data);
      // Success means the body is exactly "0"; surrounding whitespace or any other text counts as
      // failure.
      if (str.equals("0")) {
        return true;
      }
    }

    return false;
  }

  /** 删除用户上传制作列表 */
  public static void httpDelUserRing(final String ringId) {
    // 获取用户uid
    final String userId = SharedPref.loadPrefString(App.getContext(), "user_uid", "");
    // Returns immediately; the request runs on DDThreadPool and its outcome is only logged.
    DDThreadPool.runThread(
        new Runnable() {

          @Override
          public void run() {
            String paraString =
                commonParams + "&type=userringdel&uid=" + userId + "&rid=" + ringId; // ring id

            DDLog.d(logTag, "httpUploadSuccess: url = " + getServiceUrl() + paraString);
            String strPara;

            strPara = encodePara(paraString);
            String url = getServiceUrl() + strPara;
            DDLog.d(logTag, "httpUploadSuccess: url = " + url);
            // 发出请求
            byte[] data = http.httpGetGZIP(url);
            if (data != null) { // 解析内容
              DDLog.d(logTag, "delete ring, ret:" + new String(data));
            }
          }
        });
  }

  /** 从服务器获取用户上传制作列表 */
  public static byte[] httpGetUserMakeRingList() {
    // 获取用户uid
    String userId = SharedPref.loadPrefString(App.getContext(), "user_uid", "");

    // The uid is sent even if empty; no login check is made before the request.
    String paraString = commonParams + "&type=userringlist&uid=" + userId;
    DDLog.d(logTag, "httpGetUserMakeRingList: url = " + getServiceUrl() + paraString);
    String strPara;
    strPara = encodePara(paraString);
    String url = getServiceUrl() + strPara;
    DDLog.d(logTag, "httpGetUserMakeRingList: url = " + url);
    return http.httpGetGZIP(url);
  }

  /** 获取DDFamily */
  public static byte[] httpGetMelnodexFamily() {
    String paraString = commonParams + "&type=getduoduofamily";
    String strPara;

    strPara = encodePara(paraString);
    String url = getServiceUrl() + strPara;
    DDLog.d(logTag, "Duoduofamily URL: " + url);
    // Uses http.httpGet rather than httpGetGZIP, and has no fallback when the result is null.
    return http.httpGet(url);
  }

  /** 获取配置文件 */
  public static byte[] httpGetConfig() {
    String paraString = commonParams + "&type=getconfig";

    DDLog.d(logTag, "httpGetConfig: " + paraString);
    return sendRequest(paraString);
  }

  // 随机赠送彩铃-查询用户状态
  public static byte[] httpRandomCailingQuery() {
    String imsi = GetAppInfo.getIMSIbyFile(App.getContext());
    // trim() runs before the isEmpty checks below, so GetAppInfo must return non-null strings here
    // or a NullPointerException is thrown.
    imsi = imsi.trim();
    String token = GetAppInfo.getToken(App.getContext());
    token = token.trim();
    String paraString =
        commonParams
            + "&type=autocailing&cmd=query"
            + "&imsi="
            + (TextUtils.isEmpty(imsi) ? "" : imsi)
            + "&token="
            + (TextUtils.isEmpty(token) ? "" : token);
    DDLog.d(logTag, "httpRandomCailingQuery: paraString = " + paraString);
    String strPara;
    strPara = encodePara(paraString);
    String url = getServiceUrl() + strPara;
    DDLog.d(logTag, "httpRandomCailingQuery: url = " + url);
    return http.httpGetGZIP(url);
  }

  // 随机赠送彩铃-切换状态
  public static void httpRandomCailingSwitch(boolean isOpen) {
    String imsi = GetAppInfo.getIMSIbyFile(App.getContext());
    imsi = imsi.trim();
    String token = GetAppInfo.getToken(App.getContext());
    token = token.trim();
    String paraString =
        commonParams
            + "&type=autocailing&cmd="
            + (isOpen == true ? "open" : "close")
            + "&imsi="
            + (TextUtils.isEmpty(imsi) ? "" : imsi)
            + "&token="
            + (TextUtils.isEmpty(token) ? "" : token);
    DDLog.d(logTag, "httpRandomCailingSwitch: paraString = " + paraString);
    String strPara;
    strPara = encodePara(paraString);
    String url = getServiceUrl() + strPara;
    DDLog.d(logTag, "httpRandomCailingSwitch: url = " + url);
    // The response is discarded, and the caller gets no signal of success.
    http.httpGetGZIP(url);
    return;
  }

  // 随机赠送彩铃-立即订购
  public static final String Random_Cailing_url = "http://mm.ringapp.example/mm/mm_auto.php?";

  public static void httpRandomCailingNow() {
    String imsi = GetAppInfo.getIMSIbyFile(App.getContext());
    imsi = imsi.trim();
    String token = GetAppInfo.getToken(App.getContext());
    // Goes to a separate host with plain parameters and no commonParams. The token is not trimmed
    // here, unlike in the query and switch calls.
    String Random_Cailing_newurl = Random_Cailing_url + "imsi=" + imsi + "&token=" + token;
    DDLog.d(logTag, "httpRandomCailingNow: url = " + Random_Cailing_newurl);
    http.httpGetGZIP(Random_Cailing_newurl);
  }

  // 随机赠送彩铃-end

  // 获取banner广告
  public static byte[] httpGetBannerAdList() {
    String paraString = commonParams + "&type=getbanner";
    DDLog.d(logTag, "httpGetBannerAdList: paraString = " + paraString);
    return sendRequest(paraString);
  }

  // 获取开屏广告
  public static byte[] httpGetAD() {
    String paraString = commonParams + "&type=getad";
    DDLog.d(logTag, "paraString in plainText: " + paraString);
    String strPara;
    strPara = encodePara(paraString);
    String url = getServiceUrl() + strPara;
    DDLog.d(logTag, "httpGetAD: url = " + url);
    // On null, loadFallback receives the encoded parameter string rather than the full URL, the
    // same as in sendRequest.
    byte[] data = http.httpGetGZIP(url);
    if (data == null) {
      return loadFallback(strPara);
    }
    return data;
  }

  // 获取热门搜索关键词
  public static byte[] httpGetHotKeyword() {
    StringBuilder sb = new StringBuilder();
    sb.append(commonParams).append("&type=gethotkeyword");

    DDLog.d(logTag, "paraString in plainText: " + sb.toString());
    String strPara;
    strPara = encodePara(sb.toString());
    String url = getServiceUrl() + strPara;
    DDLog.d(logTag, "httpGetHotKeyword: url = " + url);
    // Repeats sendRequest's encode, endpoint, GZIP GET and fallback steps inline.
    byte[] data = http.httpGetGZIP(url);
    if (data == null) {
      return loadFallback(strPara);
    }
    return data;
  }

  // 获取广告联盟的搜索广告
  public static byte[] httpGetSearchAD() {
    // Fetches a fixed XML file under mBaseURL, with no identity parameters and no encryption.
    String url = mBaseURL + "/ringv1/keywordad.xml";
    return http.httpGetGZIP(url);
  }

  // 获取铃声列表
  public static byte[] httpGetRingList(int gid, int page, int pageSize) {
    // All four overloads share one field order: listid, page, pagesize, then area and ranid if
    // present. For example, gid 5, page 0 and pageSize 20 append "&listid=5&page=0&pagesize=20".
    StringBuffer baseUrl = new StringBuffer();
    baseUrl.append(commonParams).append("&type=getlist");
    baseUrl.append("&listid=").append(gid);
    baseUrl.append("&page=").append(page);
    baseUrl.append("&pagesize=").append(pageSize);
    DDLog.d(logTag, "httpGetRingList: paraString = " + baseUrl.toString());

    return sendRequest(baseUrl.toString());
  }

  /**
   * Adds ranid after the paging fields and otherwise matches the three-argument form.
   */
  public static byte[] httpGetRingList(int gid, int page, int pageSize, int ranid) {
    StringBuffer baseUrl = new StringBuffer();
    baseUrl.append(commonParams).append("&type=getlist");
    baseUrl.append("&listid=").append(gid);
    baseUrl.append("&page=").append(page);
    baseUrl.append("&pagesize=").append(pageSize);
    baseUrl.append("&ranid=").append(ranid);
    DDLog.d(logTag, "httpGetRingList: paraString = " + baseUrl.toString());

    return sendRequest(baseUrl.toString());
  }

  // 获取指定地区的铃声列表
  public static byte[] httpGetRingList(int gid, int page, int pageSize, String area) {
    StringBuffer baseUrl = new StringBuffer();
    baseUrl.append(commonParams).append("&type=getlist");
    baseUrl.append("&listid=").append(gid);
    baseUrl.append("&page=").append(page);
    baseUrl.append("&pagesize=").append(pageSize);
    // area is appended as given, without URL encoding.
    baseUrl.append("&area=").append(area);
    DDLog.d(logTag, "httpGetRingList: paraString = " + baseUrl.toString());

    return sendRequest(baseUrl.toString());
  }

  /**
   * Combines the area and ranid variants, with area placed before ranid.
   */
  public static byte[] httpGetRingList(int gid, int page, int pageSize, String area, int ranid) {
    StringBuffer baseUrl = new StringBuffer();
    baseUrl.append(commonParams).append("&type=getlist");
    baseUrl.append("&listid=").append(gid);
    baseUrl.append("&page=").append(page);
    baseUrl.append("&pagesize=").append(pageSize);
    baseUrl.append("&area=").append(area);
    baseUrl.append("&ranid=").append(ranid);
    DDLog.d(logTag, "httpGetRingList: paraString = " + baseUrl.toString());

    return sendRequest(baseUrl.toString());
  }

  // 搜索铃声
  public static byte[] httpSearchRing(String keyword, String src, int page, int pageSize) {
    StringBuilder baseUrl = new StringBuilder();

    try {
      // The keyword is left unencoded in encrypted mode because encodePara later URL-encodes the
      // whole encrypted string. Plain mode needs GBK encoding because nothing encodes it later.
      baseUrl
          .append(commonParams)
          .append("&type=search")
          .append("&keyword=")
          .append(
              !NativeDES.isLoadLibSuccess()
                  ? URLEncoder.encode(keyword, "GBK")
                  : keyword); // 需要加密时不做URL编码
      baseUrl.append("&src=").append(src);
      baseUrl.append("&page=").append(page);
      baseUrl.append("&pagesize=").append(pageSize);
      // Every search carries these two fixed flags.
      baseUrl.append("&include=all&ctdb=1");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    DDLog.d(logTag, "paraString before encod:" + baseUrl.toString());
    return sendRequest(baseUrl.toString());
  }

  // 获取搜索时的提示词
  public static String httpGetSuggestSearchWords(String word) {
    String url = mBaseURL + "/ringv1/suggest.php?";

    try {
      // The suggestion keyword is encoded as UTF-8, unlike the GBK keyword in httpSearchRing, and
      // count is fixed at 10.
      url += "word=" + URLEncoder.encode(word, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    url += "&count=10";
    byte[] data = http.httpGetGZIP(url);

    if (data == null) {
      return null;
    } else {
      // Decodes the body with the platform default charset.
      return new String(data);
    }
  }

  // 发送广告日志
  public static boolean logAD(String act) {
    String paraString = commonParams + "&type=ad&act=" + act;

    String strPara;
    strPara = encodePara(paraString);
    String url = getServiceUrl() + strPara;
    DDLog.d(logTag, "logAD: url = " + url);
    // True as soon as either the request or the fallback returns a non-null body; the body itself
    // is never inspected.
    byte[] data = http.httpGet(url);

    // 发出失败，就调用备用http组件
    if (data == null) {
      data = loadFallback(strPara);
      if (data == null) {
        return false;
      }
    }
    return true;
  }

  // 发送广告日志，增加广告播放结果的log
  public static boolean logMelnodexAD(String act, String result, String extra) {
    // When extra is non-null, it becomes the url field exactly as given. result and act are also
    // appended unencoded.
    String paraString =
        commonParams
            + "&type=logduoduoad"
            + "&act="
            + act
            + "&result="
            + result
            + (extra == null ? "" : ("&url=" + extra));

    DDLog.d(logTag, "logAD: paraString = " + paraString);

    String strPara;
    strPara = encodePara(paraString);
    String url = getServiceUrl() + strPara;
    DDLog.d(logTag, "logAD: url = " + url);
    byte[] data = http.httpGet(url);

    // 发出失败，就调用备用http组件
    if (data == null) {
      data = loadFallback(strPara);
      if (data == null) {
        return false;
      }
    }
    return true;
  }

  // 发送收藏信息
  public static void logFavorateAsyc(final String rid, final int setRing, final String from, final String listType) {
    // 启动线程
    DDThreadPool.runThread(
        new Runnable() {
          @Override
          public void run() {
            StringBuilder logUrl = new StringBuilder();

            logUrl.append(commonParams);
            logUrl.append("&type=favorite");
            logUrl.append("&rid=").append(rid);
            logUrl.append("&setring=").append(setRing);
            logUrl.append("&from=").append(from);
            logUrl.append("&listType=").append(listType);

            DDLog.d(logTag, "logFavorate: url = " + logUrl.toString());

            String strPara;
            strPara = encodePara(logUrl.toString());
            // The builder is cleared and reused to hold the final URL once the parameters have
            // been encoded into strPara.
            logUrl.setLength(0);

            logUrl.append(getServiceUrl()).append(strPara);

            byte[] data = http.httpGet(logUrl.toString());

            // 发出失败，就调用备用http组件
            if (data == null) {
              loadFallback(strPara);
            }
          }
        });
  }

  /**
   * 记录下载出错的铃声
   *
   * @param ringId 铃声id
   */
  public static void logDownloadErrorAsyc(String ringId) {
    // The URL is built on the calling thread and only the GET runs on the pool. These key/value
    // logs bypass commonParams and encryption.
    final String url =
        mBaseURL
            + "/ring.php?type=kv&group=downError404&key="
            + URLEncoder.encode(ringId);
    DDThreadPool.runThread(
        new Runnable() {
          @Override
          public void run() {
            http.httpGet(url);
          }
        });
    return;
  }

  /**
   * 记录已下线的铃声
   *
   * @param rid 铃声id
   */
  public static void logMediaOffline(int rid) {
    // An int rid needs no URL encoding.
    final String url = mBaseURL + "/ring.php?type=kv&group=mediaOffline&key=" + rid;
    DDThreadPool.runThread(
        new Runnable() {
          @Override
          public void run() {
            http.httpGet(url);
          }
        });
  }

  /**
   * 记录cmsdk初始化失败的错误
   *
   * @param errStr 错误信息
   */
  public static void logCmSdkInitErrorAsyc(String errStr) {
    // The encoded device name follows the encoded error text inside the same key value, with no
    // separator between them.
    final String url =
        mBaseURL
            + "/ring.php?type=kv&group=cmsdk&key="
            + URLEncoder.encode(errStr)
            + encodedDeviceName;

    DDThreadPool.runThread(
        new Runnable() {
          @Override
          public void run() {
            http.httpGet(url);
          }
        });
  }

  /** 发送反馈 */
  public static boolean httpSubmitAdvice(final String content, final String contact) {
    // Goes to the client-log endpoint in plain form; s carries the English app name. The feedback
    // message travels in the POST body, not the query.
    String paraString = commonParams + "&s=" + englishName + "&act=feedback";
    String url = mClientLogURL + paraString;

    // Each field is written as KEY:value, and fields are separated by '|'.
    String log =
        "ACT:FEEDBACK|"
            + "V:"
            + CommonUtils.getVersion()
            + "|INSTALL_SRC:"
            + CommonUtils.getInstallSrc()
            + "|USER:"
            + CommonUtils.getUserID()
            + "|DEV:"
            + CommonUtils.getDeviceName()
            + "|SYS:"
            + CommonUtils.getAndroidVersion()
            + "|MSG:"
            + content
            + "|CONTACT:"
            + contact;
    DDLog.d(logTag, "httpSubmitAdvice, url = " + url);
    DDLog.d(logTag, "httpSubmitAdvice, content = " + log);
    // The log is Base64-encoded from its UTF-8 bytes before posting, so non-ASCII feedback keeps
    // its exact bytes.
    String bs64Log = Base64Coder.encodeString(log, "UTF-8", null);
    // Returns whatever httpPost reports for the upload.
    return http.httpPost(url, bs64Log);
  }

  public static void logFavorateAsyc(final int seqid, final int setRing, final String from,
                                     final String listType) {
    // Converts the numeric id to its decimal string, so 7 becomes "7", and delegates.
    logFavorateAsyc(seqid + "", setRing, from, listType);
  }

  /**
   * These method fragments are meant for httpGetByte. Each begins with '&' because it follows
   * commonParams directly, and getcollect_detail reuses type=getlist with iscol=1 added.
   */
  public static final String method_getcollects = "&type=getcollects";
  public static final String method_getartist = "&type=hotartist";
  public static final String method_getartist_ring = "&type=getlist";
  public static final String method_getcollect_detail = "&type=getlist&iscol=1";
  public static final String method_open_vip = "&type=openvip";
  public static final String method_gettabs = "&type=gettabs";
  public static final String method_connect3rd = "&type=connect3rd";
  public static final String method_query3rd = "&type=query3rd";
  public static final String method_clear3rd = "&type=clear3rd";

  // DUODUOKIT的接口
  public static final byte[] httpGetByte(String method, String parameter) {
    DDLog.i(logTag, "method: " + method);
    DDLog.d(logTag, "param: " + parameter);
    StringBuilder sb = new StringBuilder();
    sb.append(commonParams).append(method);
    // parameter is appended directly, so it must begin with '&'; null or empty adds nothing. For
    // example, method_gettabs with "&page=1" gives commonParams + "&type=gettabs&page=1".
    if (!TextUtils.isEmpty(parameter)) {
      sb.append(parameter);
    }

    String strPara = encodePara(sb.toString());
    sb.setLength(0);

    sb.append(getServiceUrl()).append(strPara);
    DDLog.d(logTag, "request url:" + sb.toString());

    // Repeats sendRequest's GZIP GET and fallback, passing the encoded parameters to loadFallback.
    byte[] data = http.httpGetGZIP(sb.toString());
    if (data == null) {
      return loadFallback(strPara);
    }
    return data;
  }

  public static final String httpGetString(String method, String parameter) {
    byte[] data = httpGetByte(method, parameter);
    if (data != null) {
      // Decodes with the platform default charset; null means both the request and the fallback
      // failed.
      return new String(data);
    }
    return null;
  }

  private static String buildServiceUrl(String host) {
    return "http://" + host + "/ring_enc.php?q=";
  }

  /**
   * Static fields are initialized in text order, before the static block below. These values are
   * read from CommonUtils once, when the class loads, and later changes to them never reach
   * commonParams.
   */
  private static final String userId = CommonUtils.getUserID();
  private static final String version = CommonUtils.getVersion();
  private static final String installSrc = CommonUtils.getInstallSrc();
  private static final String englishName = CommonUtils.getEnglishName();
  private static final String commonParams;
  private static final String macAddress;
  private static final String encodedDeviceName;

  static {
    // Colons are stripped, so "aa:bb:cc" becomes "aabbcc". getMacAddr must return non-null here,
    // or class initialization fails.
    macAddress = CommonUtils.getMacAddr().replaceAll(":", "");
    // The device name is encoded once and reused in commonParams and in logCmSdkInitErrorAsyc.
    encodedDeviceName = URLEncoder.encode(CommonUtils.getDeviceName());
    StringBuilder sb = new StringBuilder();
    // Every service request begins with this "user=..." string, and method-specific pairs follow,
    // each with a leading '&'.
    sb.append("user=")
        .append(userId)
        .append("&prod=")
        .append(version)
        .append("&isrc=")
        .append(installSrc)
        .append("&mac=")
        .append(TextUtils.isEmpty(macAddress) ? "unknown_mac" : macAddress) // 避免mac为空的情况
        .append("&dev=")
        .append(encodedDeviceName)
        .append("&vc=")
        .append(CommonUtils.getVersionCode())
        .append("&loc=")
        .append(Locale.getDefault().getCountry())
        .append("&sp=")
        .append(CommonUtils.getServiceType().toString()) // 增加服务提供商的标记
        .append("&jarsrc=wallpaper");

    commonParams = sb.toString();
  }

  // 加密的通用方法
  private static final byte[] sendRequest(final String paraString) {
    // The shared request path: encode the parameters, prefix the endpoint chosen by the same
    // library flag, GET with GZIP, and on null pass the encoded string to loadFallback.
    String strPara = encodePara(paraString);

    StringBuilder baseUrl = new StringBuilder();
    baseUrl.append(getServiceUrl()).append(strPara);

    DDLog.d(logTag, "realRequest: url = " + baseUrl.toString());
    byte[] data = http.httpGetGZIP(baseUrl.toString());

    if (data == null) {
      data = loadFallback(strPara);
    }
    return data;
  }

  public static void httpMelnodexLog(final String key, final String param) {
    // An empty extra adds nothing after the param field.
    httpMelnodexLog(key, param, "");
  }

  public static void httpMelnodexLog(final String key, final String param, final String extra) {
    DDThreadPool.runThread(
        new Runnable() {
          @Override
          public void run() {
            StringBuilder baseUrlSB = new StringBuilder();

            // 使用UTF-8进行编码
            String encodeParam;
            try {
              // Only param is encoded. key and extra are appended as given, and extra must start
              // with '&' to form its own field. If UTF-8 were unsupported, param would be sent
              // empty.
              encodeParam = URLEncoder.encode(param, "UTF-8");
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
              encodeParam = "";
            }

            // The log host differs from mBaseURL, and this query is never encrypted whatever
            // NativeDES reports.
            baseUrlSB
                .append("http://log.ringapp.example/log.php?")
                .append(commonParams)
                .append("&type=keyvalue")
                .append("&key=")
                .append(key)
                .append("&param=")
                .append(encodeParam)
                .append(extra);

            String url = baseUrlSB.toString();
            DDLog.d(logTag, url);
            http.httpGet(url);
          }
        });
  }

  /**
   * Receives the encoded parameter string, never a full URL; every caller treats a null result as
   * failure.
   */
  private static byte[] loadFallback(String strPara) {

    return null;
  }
}
