/*
 * Delivers search suggestions for a keyword to a callback. It reads them from a per-keyword cache
 * file while isCacheOutOfDate(24) reports it fresh, and otherwise fetches them over HTTP on a pool
 * thread and saves the raw JSON to that file. Both paths parse the JSON array text into a String
 * array and post it through a Handler, so the callback runs on the thread that called
 * getSuggestData.
 */
package com.soldaren.mod.search;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.soldaren.base.log.DDLog;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.MelnodexCache;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class SearchSuggestData {
    public interface SuggestDataCallback {
        void onSuggestData(String key, String[] suggestions);
    }
    private static final String TAG = "SearchSuggestData";
    public void getSuggestData(final String keyword, final SuggestDataCallback callback) {
        // Built with the calling thread's Looper, so the callback runs there even when the message
        // comes from the pool thread; the caller therefore needs a Looper.
        final Handler suggestHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                callback.onSuggestData(keyword, (String[])msg.obj);
            }
        };

        // Only the hash code names the file, so keywords with equal hash codes share one cache
        // file; for example "Aa" and "BB" both hash to 2112.
        final SuggestCache cache = new SuggestCache("suggest_" + keyword.hashCode() + ".tmp");
        if (!cache.isCacheOutOfDate(24)) {
            DDLog.d(TAG, "缓存未过期，使用缓存数据, key:" + keyword);
            String strSuggest = cache.readCache();
            // Code 11 is never checked by handleMessage, which only uses obj; an empty or
            // unreadable cache posts a null array.
            suggestHandler.sendMessage(suggestHandler.obtainMessage(11, parseSuggestions(strSuggest)));
        } else {
            DDLog.d(TAG, "缓存过期或者尚未缓存，请求数据, key:" + keyword);
            DDThreadPool.runThread(new Runnable() {
                @Override
                public void run() {
                    String strSuggest = HttpRequest.httpGetSuggestSearchWords(keyword);
                    // Only non-empty responses are cached and delivered, so on an empty response
                    // the callback is never invoked.
                    if (!TextUtils.isEmpty(strSuggest)) {
                        cache.writeCache(strSuggest);
                        suggestHandler.sendMessage(
                                suggestHandler.obtainMessage(11,
                                        parseSuggestions(strSuggest)));
                    } else {
                        DDLog.w(TAG, "no suggest data, key:" + keyword);
                    }
                }
            });

        }
    }

    /**
     * Returns null for empty input, an empty array, or any failure, including a top-level value
     * that is not an array, since that cast's ClassCastException falls into the generic catch.
     */
    private String[] parseSuggestions(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        String[] suggestions = null;

        JSONTokener parser = new JSONTokener(jsonStr);

        try {
            JSONArray jsonArray = (JSONArray)parser.nextValue();
            if (jsonArray != null && jsonArray.length() > 0) {
                suggestions = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); ++i) {
                    suggestions[i] = jsonArray.optString(i);
                }
            } else {
                suggestions = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return suggestions;
    }

    private static class SuggestCache extends MelnodexCache<String> {
        public SuggestCache(String cacheFile) {
            super(cacheFile);
        }

        @Override
        public void writeCache(String data) {
            // Writes to the same mCachePath + mCacheFile path that readCache reads.
            FileUtils.writeString2SDCardFile(mCachePath + mCacheFile, data);
        }

        @Override
        public String readCache() {
            // Reads the whole file into memory in 1024-byte chunks and returns null when it is
            // missing, empty or unreadable; the finally block closes the stream on every path.
            FileInputStream inStream = null;
            try {
                inStream = new FileInputStream(mCachePath + mCacheFile);
                byte[] data = new byte[1024];// 读取的缓存大小
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int length;
                while ((length = inStream.read(data)) != -1) {
                    out.write(data, 0, length);
                }
                if (out.size() <= 0) {
                    return null;
                }
                // Bytes are decoded with the platform default charset.
                return new String(out.toByteArray());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }
    }
}
