/*
 * Sends a raw byte body as an HTTP POST and returns the response body decoded as UTF-8, or null
 * when the status is not 200 or any step throws. Before writing the body, httpUrlConnection picks
 * exactly one Authorization scheme: token when GetAppInfo returns a non-empty token, else IMSI
 * when the stored IMSI is not blank, else signature-only with an empty IMSI field. The three
 * header builders share one OEPAUTH field list (appID, pubKey, netMode, packageName, version,
 * excode) and differ only in the leading Token or IMSI field. Each also prints those values to
 * standard output and the debug log.
 */
package com.soldaren.util.cmcc;

import android.content.Context;

import com.cmsc.cmmusic.init.GetAppInfo;
import com.cmsc.cmmusic.init.GetAppInfoInterface;
import com.soldaren.base.log.DDLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostCore {
    private static final String TAG = "HttpPostCore";

    /**
     * Fallback scheme used when neither a token nor a stored IMSI exists; the IMSI field is sent
     * as an empty quoted string.
     */
    private static void addSignAuthHeader(Context context, HttpURLConnection conn) {
        conn.addRequestProperty(
                "Authorization",
                "OEPAUTH realm=\"OEP\",IMSI=\"\"" + ",appID=\""
                        + GetAppInfoInterface.getAppid(context) + "\",pubKey=\""
                        + GetAppInfoInterface.getSign(context) + "\",netMode=\""
                        + GetAppInfoInterface.getNetMode(context) + "\",packageName=\""
                        + GetAppInfoInterface.getPackageName(context) + "\",version=\""
                        + GetAppInfo.getSDKVersion() + "\",excode=\"" + GetAppInfo.getexCode(context)+"\"");

        System.out.println("===============================================================");
        System.out.println("sign\r\n" + GetAppInfoInterface.getSign(context) + "\r\n");
        DDLog.d(TAG, "sign\r\n" + GetAppInfoInterface.getSign(context) + "\r\n");

        System.out.println("appid\r\n" + GetAppInfoInterface.getAppid(context) + "\r\n");

        System.out.println("netmode\r\n" + GetAppInfoInterface.getNetMode(context) + "\r\n");

        System.out.println("packagename\r\n" + GetAppInfoInterface.getPackageName(context)
                + "\r\n");

        System.out.println("sdkversion\r\n" + GetAppInfo.getSDKVersion() + "\r\n");

        System.out.println("excode\r\n" + GetAppInfo.getexCode(context) + "\r\n");
        System.out.println("===============================================================");
    }

    /**
     * Chosen when no token exists but the stored IMSI has non-whitespace content; its value goes
     * in the IMSI field.
     */
    private static void addImsiAuthHeader(Context context, HttpURLConnection conn) {
        conn.addRequestProperty("Authorization",
                "OEPAUTH realm=\"OEP\",IMSI=\"" + GetAppInfo.getIMSIbyFile(context) + "\",appID=\""
                        + GetAppInfoInterface.getAppid(context) + "\",pubKey=\""
                        + GetAppInfoInterface.getSign(context) + "\",netMode=\""
                        + GetAppInfoInterface.getNetMode(context) + "\",packageName=\""
                        + GetAppInfoInterface.getPackageName(context) + "\",version=\""
                        + GetAppInfo.getSDKVersion() + "\",excode=\""+ GetAppInfo.getexCode(context)+"\"");
        System.out.println("===============================================================");
        System.out.println("imsi\r\n" + "(IMSI auth)" + "\r\n");
        System.out.println("sign\r\n" + GetAppInfoInterface.getSign(context) + "\r\n");
        DDLog.d(TAG, "imsi\r\n" + "(IMSI auth)" + "\r\n");
        DDLog.d(TAG, "sign\r\n" + GetAppInfoInterface.getSign(context) + "\r\n");

        System.out.println("appid\r\n" + GetAppInfoInterface.getAppid(context) + "\r\n");

        System.out.println("netmode\r\n" + GetAppInfoInterface.getNetMode(context) + "\r\n");

        System.out.println("packagename\r\n" + GetAppInfoInterface.getPackageName(context)
                + "\r\n");

        System.out.println("sdkversion\r\n" + GetAppInfo.getSDKVersion() + "\r\n");

        System.out.println("excode\r\n" + GetAppInfo.getexCode(context) + "\r\n");
        System.out.println("===============================================================");
    }

    /**
     * Chosen first whenever hasToken is true; the token replaces the IMSI field.
     */
    private static void addTokenAuthHeader(Context context, HttpURLConnection conn) {
        conn.addRequestProperty("Authorization",
                "OEPAUTH realm=\"OEP\",Token=\"" + GetAppInfo.getToken(context) + "\",appID=\""
                        + GetAppInfoInterface.getAppid(context) + "\",pubKey=\""
                        + GetAppInfoInterface.getSign(context) + "\",netMode=\""
                        + GetAppInfoInterface.getNetMode(context) + "\",packageName=\""
                        + GetAppInfoInterface.getPackageName(context) + "\",version=\""
                        + GetAppInfo.getSDKVersion() + "\",excode=\""+ GetAppInfo.getexCode(context)+"\"");
        System.out.println("===============================================================");
        System.out.println("sign\r\n" + GetAppInfoInterface.getSign(context) + "\r\n");
        DDLog.d(TAG, "sign\r\n" + GetAppInfoInterface.getSign(context) + "\r\n");

        System.out.println("appid\r\n" + GetAppInfoInterface.getAppid(context) + "\r\n");

        System.out.println("netmode\r\n" + GetAppInfoInterface.getNetMode(context) + "\r\n");

        System.out.println("packagename\r\n" + GetAppInfoInterface.getPackageName(context)
                + "\r\n");

        System.out.println("sdkversion\r\n" + GetAppInfo.getSDKVersion() + "\r\n");

        System.out.println("excode\r\n" + GetAppInfo.getexCode(context) + "\r\n");
        System.out.println("===============================================================");
    }

    /**
     * Blocking call: connect and read timeouts are 30 s each. On Android a call from the main
     * thread throws NetworkOnMainThreadException, which the catch block turns into a null return.
     */
    public static String httpUrlConnection(Context context, String address, byte[] httpBodyBytes) {
        InputStream inputStream = null;

        String httpRespStr = null;
        DDLog.i(TAG, "address----" + address);
        try {
            // A null body throws here, inside the try, so the method returns null without opening
            // a connection.
            DDLog.d(TAG, "requestString : " + new String(httpBodyBytes, "UTF-8"));
            // 打开连接，建立与服务器的联系
            URL url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);// 设置使用输出流
            conn.setDoInput(true);// 设置使用输入流
            conn.setConnectTimeout(30000); // 设置连接超时时间
            conn.setReadTimeout(30000); // 设置读取超时时间
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // 设置认证，有Token、IMSI认证、签名认证三种方式
            if (hasToken(context)) {
                addTokenAuthHeader(context, conn);
            } else {
                // if IMSI exist

                if (!(GetAppInfo.getIMSIbyFile(context).trim().length() == 0)) {
                    addImsiAuthHeader(context, conn);
                } else {
                    addSignAuthHeader(context, conn);
                }
            }
            // Content-length equals the exact byte count written below, e.g. a 120-byte body sends
            // "120".
            conn.setRequestProperty("Content-length", "" + httpBodyBytes.length);// 设置内容长度
            conn.setRequestProperty("Accept", "*/*");// 设置接收类型
            conn.setRequestProperty("Content-Type", "*/*");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");

            // 设置Token和excode
            conn.setRequestProperty("Token", GetAppInfo.getToken(context));
            conn.setRequestProperty("excode", GetAppInfo.getexCode(context));
            DDLog.i(TAG, "output before");
            // Every header must be set before this point, because getOutputStream connects, and
            // after that setRequestProperty throws IllegalStateException.
            OutputStream outStream = conn.getOutputStream();
            outStream.write(httpBodyBytes);
            outStream.flush();
            DDLog.i(TAG, "output flush");
            outStream.close();
            // For any status other than 200 the body is not read and httpRespStr stays null.
            int responseCode = conn.getResponseCode();
            DDLog.i(TAG, "responseCode-----" + responseCode);

            if (HttpURLConnection.HTTP_OK == responseCode) {
                // 接收响应报文
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Reads in chunks of up to 1024 bytes until -1; a 2500-byte body may arrive as
                // 1024 + 1024 + 452, all appended to baos before decoding.
                byte[] bytes = new byte[1024];
                inputStream = conn.getInputStream();

                int len;
                while ((len = inputStream.read(bytes, 0, 1024)) != -1) {
                    baos.write(bytes, 0, len);

                }

                byte[] byteArray = baos.toByteArray();
                httpRespStr = new String(byteArray, "UTF-8");
                DDLog.i(TAG, "responseBody------------\r\n" + httpRespStr);
            }
        } catch (Exception e) {
            // Every failure (bad URL, timeout, IO error, null values from GetAppInfo) ends here
            // and leaves the result null.
            DDLog.d(TAG, "cm httppostcore return: null");
            e.printStackTrace();
        }

        return httpRespStr;
    }

    /**
     * True only for a non-empty token; an empty string gives false, and a null token throws, which
     * inside httpUrlConnection becomes a null response.
     */
    static boolean hasToken(Context context) {
        String gotToken = GetAppInfo.getToken(context);
        boolean hasToken = false;
        if (gotToken.length() > 0) {
            hasToken = true;
        }
        return hasToken;
    }
}
