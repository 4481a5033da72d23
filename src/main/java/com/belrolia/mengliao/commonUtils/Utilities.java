/*
 * Holds the process-wide application context, package name and process name that initEnvironment
 * stores, plus small helpers for storage state, quiet closing, locale, screen size class, heap
 * tuning and a status marker file. initEnvironment must run first, because getApplicationContext
 * throws IllegalStateException until a context is stored, and other helpers here and in UiUtils
 * reach the context through it. The large-screen answer is computed once and cached for the life
 * of the process.
 */
package com.belrolia.mengliao.commonUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class Utilities {

    /**
     * Path of the marker file that createStatusFile rewrites and deleteStatusFile removes.
     */
    public static final String STATUS = "/sdcard/tstatus";

    /**
     * Text written into the marker file.
     */
    public static final String STATUS_STR = "Name:   angshi.mengliao";
    /**
     * Set only by initEnvironment; null before that.
     */
    static Context sApplicationContext = null;
    static String sMainProcessName = null;
    static String sAppliationName = null;;
    /**
     * Null until the first isLargeScreen call, then fixed.
     */
    private static Boolean sIsLargeScreen = null;

    /**
     * Stores the three values, then replaces any existing status file with a fresh one.
     */
    public static void initEnvironment(Context appContext, String packageName, String processName) {
        sApplicationContext = appContext;
        sAppliationName = packageName;
        sMainProcessName = processName;
        createStatusFile();
    }

    public static Context getApplicationContext() {
        if (sApplicationContext == null) {
            throw new IllegalStateException(
                    "Common library is used before initialize!");
        }
        return sApplicationContext;
    }

    public static String getApplicationName() {
        return sAppliationName;
    }

    public static void runBackgroundInitializer() {
    }

    /**
     * Looks up dalvik.system.VMRuntime by reflection and sets a minimum heap of 12 MiB above SDK
     * 10 (8 MiB otherwise) and a target heap utilization of 0.85. If the class or methods are
     * missing or a call fails, the exception is caught and nothing changes.
     */
    public static void setVmMemoryPolicy() {
        try {
            ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
            Class<?> vmRuntime = systemClassLoader
                    .loadClass("dalvik.system.VMRuntime");
            // VMRuntime.getRuntime
            Method getRuntime = vmRuntime.getMethod("getRuntime");
            // VMRuntime.setMinimumHeapSize
            Method setMinimumHeapSize = vmRuntime.getMethod(
                    "setMinimumHeapSize", long.class);
            // VMRuntime.setTargetHeapUtilization
            Method setTargetHeapUtilization = vmRuntime.getMethod(
                    "setTargetHeapUtilization", float.class);

            int minimumSize = Build.VERSION.SDK_INT > 10 ? 12 : 8;
            // VMRuntime.getRuntime().setXXX
            Object runtime = getRuntime.invoke(null, (Object[]) null);
            setMinimumHeapSize.invoke(runtime, minimumSize * 1024 * 1024);
            final float heaputilization = 0.85f;
            setTargetHeapUtilization.invoke(runtime, heaputilization);

        } catch (ClassNotFoundException e) {
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    /**
     * Returns true only for the exact MEDIA_MOUNTED state, so storage mounted read-only reports
     * false.
     */
    public static boolean isSDCardMounted() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * A null argument is ignored, and any Throwable raised by close is caught, including Errors.
     */
    public static void silentlyClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Same quiet close for a Cursor.
     */
    public static void silentlyClose(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Same quiet close for a SQLiteDatabase.
     */
    public static void silentlyClose(SQLiteDatabase database) {
        if (database != null) {
            try {
                database.close();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Returns the language code of the default locale, such as "en" or "zh".
     */
    public static String getCurrentLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * Masks screenLayout down to its size bits and counts only LARGE and XLARGE as large; the
     * answer is not updated after later configuration changes.
     */
    public static boolean isLargeScreen() {
        if (null == sIsLargeScreen) {
            int screenSizeCode = getApplicationContext().getResources()
                    .getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
            sIsLargeScreen = (screenSizeCode == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSizeCode == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        }
        return sIsLargeScreen;
    }

    /**
     * Builds "tag:[a,b,c]" with a null tag treated as empty, for example "x:[1,2]" for tag "x" and
     * {1, 2}. The array must be non-null and non-empty, because its last element is read
     * unconditionally.
     */
    public static void printArray(String tag, int[] array) {

        StringBuilder builder = new StringBuilder();
        builder.append(tag == null ? "" : tag);
        builder.append(":[");
        for (int i = 0; i < array.length - 1; ++i) {
            builder.append(array[i]);
            builder.append(",");
        }
        builder.append(array[array.length - 1]);
        builder.append("]");
    }

    /**
     * Same format as the int overload; the array must be non-null and non-empty.
     */
    public static void printArray(String tag, float[] array) {
        StringBuilder builder = new StringBuilder();
        builder.append(tag == null ? "" : tag);
        builder.append(":[");
        for (int i = 0; i < array.length - 1; ++i) {
            builder.append(array[i]);
            builder.append(",");
        }
        builder.append(array[array.length - 1]);
        builder.append("]");
    }

    /**
     * Same format, with elements appended by their string value; the array must be non-null and
     * non-empty.
     */
    public static void printArray(String tag, Object[] array) {
        StringBuilder builder = new StringBuilder();
        builder.append(tag == null ? "" : tag);
        builder.append(":[");
        for (int i = 0; i < array.length - 1; ++i) {
            builder.append(array[i]);
            builder.append(",");
        }
        builder.append(array[array.length - 1]);
        builder.append("]");
    }

    /**
     * True from API level 8 onward.
     */
    public static boolean supportVelocityWithParam() {
        return Build.VERSION.SDK_INT >= 8;
    }


    /**
     * Deletes any existing file, then creates it and writes STATUS_STR in the platform default
     * charset. I/O failures are printed and not thrown to the caller.
     */
    private static void createStatusFile() {
        File file = new File(STATUS);
        if (file.exists()) {
            file.delete();
        }
           try {
               file.createNewFile();
               FileOutputStream fos = new FileOutputStream(file);
               fos.write(Utilities.STATUS_STR.getBytes());
               fos.close();
           } catch (FileNotFoundException e) {
               ThrowableExtension.printStackTrace(e);
           } catch (IOException e) {
               ThrowableExtension.printStackTrace(e);
           }
    }

    /**
     * Removes the marker file if it exists; a missing file is ignored.
     */
    public static void deleteStatusFile() {
        File file = new File(STATUS);
        if (file.exists()) {
            file.delete();
        }
    }
}
