/*
 * Wraps the native ackey library. It signs request URLs by appending a timestamp and a signature
 * from httpSign, and decodes or encodes strings and byte payloads, mostly by passing them straight
 * to native methods. decodestr and testDecodeString split the input into a Base64 key and a Base64
 * body before native decoding.
 */
package cn.symetix.aichang.aichangkey;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class ACkey {
	static final String TAG = "ACkey";
	static {
	    try {
	        System.loadLibrary("ackey");
	    } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
	    } catch (ExceptionInInitializerError e) {
            ThrowableExtension.printStackTrace(e);
        }
	}

    public static String encode(String url)
    {
        long t = System.currentTimeMillis();
        // The timestamp here is in milliseconds, and the signature covers the whole URL including
        // it.
        String tUrl = String.format("%s&timestamp=%d", url, t);
        long sign = httpSign(tUrl);
		tUrl = String.format("%s&reqsign=%d", tUrl, sign);

        return tUrl;
    }

    public static String httpencode(android.net.Uri uri)
    {
        String result = uri.toString();
        String query = uri.getEncodedQuery();

        // Seconds, unlike encode; only the encoded query plus this timestamp is signed, and a URI
        // with no query comes back unchanged.
        long t = System.currentTimeMillis() / 1000;
        if( !TextUtils.isEmpty(query) ) {
            query = String.format("%s&timestamp=%d", query, t);
            long sign = httpSign(query);
            result = String.format("%s&timestamp=%d&reqsign=%d", uri.toString(), t, sign);
        }

        return result;
    }

    public static long testHttpEncode(String query)
    {
        return httpSign(query);
    }

    public static String decodeurl(String ret)
    {
        return urldecode( Base64.decode(ret, Base64.DEFAULT));
    }

    public static String decoderes(byte[] ret)
    {
        return bytedecode(ret);
    }

    public static byte[] encoderes(String result)
    {
        // Converts with the platform default charset before native encoding.
        return byteencode(result.getBytes());
    }

    public static String decodestr(String src)
    {
        // Requires at least 22 characters; the 22 Base64 characters plus padding decode to a
        // 16-byte key.
        String retstr = src.substring(0, 22) + "==";
        String str = src.substring(22);
        byte[] key = Base64.decode(retstr, Base64.DEFAULT);
        retstr = strdecode(Base64.decode(str, Base64.DEFAULT), key);
        int len = retstr.length();
        String md5key = src;
        // Drops the last 32 characters, so 40 decoded characters keep the first 8; a shorter
        // result returns the untouched input src instead.
        if (len >= 32) {
            md5key = retstr.substring(0, len - 32);
        }
        return md5key;
    }

    public static String testDecodeString(String src)
    {
        String retstr = src.substring(0, 22) + "==";
        String str = src.substring(22);
        byte[] key = Base64.decode(retstr, Base64.DEFAULT);
        retstr = strdecode(Base64.decode(str, Base64.DEFAULT), key);

        return retstr;
    }

	private static native long httpSign(String query);
	private static native String strdecode(byte[] filter, byte[] key);
	private static native String getSign(String url, String appid);
    public static native String urldecode(byte[] ret);
    public static native String bytedecode(byte[] ret);
    public static native byte[] decodebyte(byte[] ret);
    public static native byte[] decodebyte2(byte[] result, int len);
    public static native byte[] byteencode(byte[] str);
    public static native void initAckey(Context context);

}
