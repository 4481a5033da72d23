/*
 * Replacement for okhttputils (com.zhy.http.okhttp), which no registry serves: request builders
 * and callbacks over okhttp3, which does the HTTP work. Callbacks run on the main thread.
 * Saves the response body as destFileDir/destFileName, reporting progress, and hands on the file.
 */
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        return saveFile(response, id);
    }

    public File saveFile(Response response, final int id) throws IOException {
        ResponseBody body = response.body();
        final long total = body.contentLength();
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        byte[] buf = new byte[8192];
        long sum = 0;
        try (InputStream is = body.byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                final long finalSum = sum;
                // An unknown length gives no progress here; okhttputils posts progress for every
                // chunk regardless.
                if (total > 0) {
                    OkHttpUtils.getInstance().deliver(new Runnable() {
                        @Override
                        public void run() {
                            inProgress(finalSum * 1.0f / total, total, id);
                        }
                    });
                }
            }
            fos.flush();
        }
        return file;
    }
}
