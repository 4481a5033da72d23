/*
 * Builds URIs for handing files to other apps. On Android N and above it uses a content URI from
 * FileProvider under the package-specific authority, and below that a file URI.
 * setIntentDataAndType adds a read grant, and optionally a write grant, for the content case.
 */
package com.soldaren.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.soldaren.common.BaseApplicatoin;

import java.io.File;

/**
 * 通过CommonFileProvider把文件交给其他应用（7.0起不能再直接使用file://）
 */
public class FileProviderUtil {

    public static String getAuthority(Context context) {
        // This must equal the authority of a FileProvider declared in the manifest, or
        // FileProvider.getUriForFile throws IllegalArgumentException.
        return context.getPackageName() + ".common.fileprovider";
    }

    public static Uri getUriForFile(File file) {
        if (file == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Takes the application context from BaseApplicatoin, so callers need no context of
            // their own.
            Context context = BaseApplicatoin.getContext();
            return FileProvider.getUriForFile(context, getAuthority(context), file);
        }
        return Uri.fromFile(file);
    }

    public static Uri getUriForFile23(File file) {
        if (file == null) {
            return null;
        }
        // SDK > M is the same test as SDK >= N, so both methods pick the same kind of URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return getUriForFile(file);
        }
        return Uri.fromFile(file);
    }

    public static void setIntentDataAndType(Intent intent, String type, File file, boolean writeAble) {
        intent.setDataAndType(getUriForFile(file), type);
        // Grants are added only on N and above, which is when getUriForFile returns a content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }
}
