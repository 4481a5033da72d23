/*
 * Parses AE template JSON files off the UI thread and hands the results back on it. The paths
 * given to execute() reach doInBackground, which parses each file into an LSOAeDrawable.
 * onPostExecute then delivers the whole array to the listener. Slots in the array follow the order
 * of the input paths, so a caller can match each result to its file.
 */
package com.lansosdk.LanSongAe;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;

import com.lansosdk.LanSongAe.parser.JsonParser2;
import com.lansosdk.box.LSOLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 解析json的异步任务，耗时的json文件的解析放在异步进程中执行；
 */
public final class AeJsonLoadTask extends AsyncTask<String, Void, LSOAeDrawable[]>
        implements LSOLoadAeCancellable {

    /**
     * Called once on the UI thread with the finished array, so it must be non-null when the task
     * completes.
     */
    private final OnLSOAeJsonLoadedListener listener;
    private Context context;

    public AeJsonLoadTask(Context context, OnLSOAeJsonLoadedListener listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected final LSOAeDrawable[] doInBackground(String... params) {
        return parseDrawables(params);
    }

    @Override
    protected final void onPostExecute(LSOAeDrawable[] drawable) {
        // The array may contain null slots for paths that could not be loaded, so listeners should
        // check each entry.
        listener.onCompositionsLoaded(drawable);
    }


    /**
     * The result array is sized to the number of paths, so slot i always belongs to jsonPath[i]; a
     * null path or an IOException leaves that slot null.
     */
    private static LSOAeDrawable[] parseDrawables(String... jsonPath) {
        LSOAeDrawable[] drawables = new LSOAeDrawable[jsonPath.length];
        for (int i = 0; i < jsonPath.length; i++) {
            try {
                AEDrawable aeDrawable = new AEDrawable(jsonPath[i]);
                if (null == jsonPath[i]) {
                    LSOLog.e("parses json error. json path is null");
                    continue;
                }

                JsonReader jsonReader = new JsonReader(new InputStreamReader(new FileInputStream(jsonPath[i])));
                aeDrawable.setComposition( JsonParser2.parse(jsonReader));
                // Records the slot position on the drawable, so later code can map it back to its
                // input path.
                aeDrawable.index = i;
                drawables[i] = new LSOAeDrawable(aeDrawable);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return drawables;
    }

}
