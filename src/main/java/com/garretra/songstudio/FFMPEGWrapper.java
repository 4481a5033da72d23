/*
 * Lazily creates one shared instance that makes sure the app's files directory exists and holds a
 * copy of the bundled asset "1.mp4" named "empty.mp4". getInstance builds and initializes that
 * instance under the class lock. If initialize throws, the instance is dropped, null is returned
 * and the next call tries again. getEmptySound triggers this setup and then returns the copy's
 * path built from the files directory.
 */
package com.garretra.songstudio;

import android.content.res.AssetManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FFMPEGWrapper {


    private static final String TAG = "FFMPEGWrapper";

    public  String data_location;

    private long MIN_SIZE = 1048576L;

    private static final int Version = 1;



    private static final String[] ffmpeg_parts = { "xaa", "xab", "xac", "xad", "xae" };
    public final String ffmpeg = "/ffmpeg";

    private static final String emptyfile = "1.mp4";
    public static final String emptySound = "/empty.mp4";

    private static FFMPEGWrapper _instance = null;
    public static synchronized FFMPEGWrapper getInstance() {
        if (_instance == null) {
            _instance = new FFMPEGWrapper();
            try {
                _instance.initialize();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e) ;
                _instance = null;
            }
        }
        return _instance;
    }

    private FFMPEGWrapper()
    {
        data_location = AppContext.getInstance().getFilesDir().getAbsolutePath();
    }
    private void initialize() throws Exception {
    	
        File home = new File(data_location);
        if (!home.exists()) {
            home.mkdirs();
        }
        
        // The asset is only copied when the file does not exist yet, so an existing copy is kept.
        File f = new File(data_location + emptySound);
        writeEmptySound(false, f);
        
    }

    public static String getEmptySound() {
        getInstance();
        return AppContext.getInstance().getFilesDir().getAbsolutePath() + emptySound;
    }
    
    
    /**
     * Copies the asset in 1 KB chunks until a read returns 0 or less; any exception propagates to
     * getInstance, which then discards the instance.
     */
    private void writeEmptySound(boolean overwrite, File f) throws Exception {
    	if (!overwrite && f.exists())  {
    		return;
    	}
    	OutputStream out = new FileOutputStream(f);
        byte[] buf = new byte[1024];
        int len;
        AssetManager assetManager = AppContext.getInstance().getAssets();
        InputStream in = assetManager.open(emptyfile);
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
}
