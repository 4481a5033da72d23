/*
 * Scans one file into the system media store: construction connects, the connected callback scans
 * the file's absolute path, and scan completion disconnects.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Escaneo de una sola ruta.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection connection;
    private File file;
    SingleMediaScanner(Context context,File file){
        this.file=file;
        connection=new MediaScannerConnection(context,this);
        connection.connect();
    }
    public void onMediaScannerConnected(){
        // A null MIME type lets the scanner infer it from the file extension.
        connection.scanFile(file.getAbsolutePath(), null);
    }
    public void onScanCompleted(String s,Uri uri){
        connection.disconnect();
    }

}
