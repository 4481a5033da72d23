/*
 * A static facade over device checks and SDK settings. It passes temp directory settings through
 * to FileUtils2 and reports codec and memory support. It also reads the CPU hardware line from
 * /proc/cpuinfo and runs microphone and camera availability checks. init(context) fills cpuLevel;
 * until it is called, cpuLevel stays 0. getCpuName and cameraIsCanUse cache their results in
 * static fields after the first successful run. The Kirin flag used by isQiLinSoC is set only
 * while the CPU name is being read.
 */
package com.lansosdk.box;

import android.content.Context;
import android.hardware.Camera;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

public class LanSoEditorBox {

    /**
     * 版本信息
     */
    public static String VERSION_BOX = BoxVersion.version;

    /**
     * 没有麦克风权限
     */
    public static final byte NO_AUDIO_PERMISSION = (byte) 2;


    /**
     * Returns 0 until init(context) has run.
     */
    public static int getCPULevel() {
        return cpuLevel;
    }

    public static int getEditModeValue() {
        return LayerShader.getEditModeValue();
    }

    public static String getBoxInfo() {
        // A one-line diagnostic string with the version, pixel read mode, CPU level, free sdcard
        // memory and memory class.
        return "LanSoEditorBox version:" + VERSION_BOX + "<--pixelRead:" + DeviceCapability.getPixelReadMode()
                + " getCPULevel:" + LanSoEditorBox.getCPULevel() + "; sdcardFreeMemory is:" + DeviceCapability.getSdcardFreeMemory()
                + " ; big than Fifth Memory=" + DeviceCapability.isBigMemory();
    }



    public static void init(Context context) {
        cpuLevel = DeviceCapability.getCpuLevel(context);
    }

      public static void unInit() {

    }


    public static void setNoLimiteAESize(boolean enable) {
        MathUtil.ignoreImageLimit = enable;
    }

    public static void setEditMode() {
        LayerShader.setEditMode();
    }

    public static void setTempFileDir(String dirPath, String user, String password) {
        FileUtils2.setTempFileDir(dirPath, user, password);
    }

    public static void setTempFileDir(String dirPath) {
        FileUtils2.setTempFileDir(dirPath);
    }

    public static String getTempFileDir() {
        return FileUtils2.getTempFileDir();
    }

    public static void deleteDefaultDirFiles() {
        FileUtils2.deleteDefaultDirFiles();
    }

    public static String getColorFormat() {
        return "color format.NV12:" + DeviceCapability.isSupportNV12() + " yuv420p" + DeviceCapability.isSupportYuv420p();
    }

    /**
     * 返回当前手机上的cpu型号信息(/proc/cpuinfo中的Hardware行).
     * @return String
     */
    public static String getCpuName() {
        // The file is read once; every later call returns the cached line, including the error
        // text or "unknown".
        if (cpuName == null) {
            cpuName = readCpuHardware();
        }
        return cpuName;
    }

    /**
     * 如果当前是麒麟芯片(含手机和平板) 返回true
     * @return
     */
    public static boolean isQiLinSoC()
    {
        // Stays false until getCpuName has run, because only readCpuHardware sets this flag.
        return qiLinSoC;
    }


    private static String cpuName = null;
    /**
     * Returns the first line that contains "Hardware" and sets the Kirin flag when that line names
     * a Kirin chip. An IOException returns an error marker string, and no Hardware line returns
     * "unknown".
     */
    private static String readCpuHardware() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("Hardware")) {
                    if (line.contains("Hisilicon Kirin")) {
                        qiLinSoC=true;
                    }
                    return line;
                }
            }
            qiLinSoC=true; // 没有Hardware行时按麒麟芯片处理.
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            return " [get /proc/cpuinfo error]";
        }
        return "unknown";
    }


    /**
     * 将cpu划分级别. 在初始化的时候会执行
     */
    private static int cpuLevel = 0;
    private static boolean qiLinSoC=false;

    /**
     * 判断硬件编码器 编码 NV12是否支持
     * @return
     */
    public static boolean isSupportNV21(){
        // Gives the same result as isSupportNV12 in DeviceCapability.
        return DeviceCapability.isSupportNV12();
    }


    /**
     * 麦克风权限的flags, 只有上面的NO_AUDIO_PERMISSION需要关注.
     */
    static byte micPermissionFlags;


    /**
     *检测麦克风权限.  关注NO_AUDIO_PERMISSION
     * @param context context
     * @return true: microphone OK.  false: microphone error .
     */
    public static boolean checkMicPermission(Context context) {
        // Clears the flags, runs MicPermissionChecker on its own thread and blocks until it ends.
        // For example, flags 2 gives false and flags 0 gives true; other bits do not affect the
        // result.
        micPermissionFlags = 0;
        Thread thread = new Thread(new MicPermissionChecker());
        thread.start();
        try {
            thread.join();
        } catch (Exception e) {
        }
        return (micPermissionFlags & NO_AUDIO_PERMISSION) != NO_AUDIO_PERMISSION;
    }


    /**
     * 判断一个文件是否存在, 并且长度大于0.
     *
     * @param videoPath 文件的路径
     * @return 文件是否存在且不为空
     */
    public static boolean fileExist(String videoPath) {
        if (videoPath == null)
            return false;

        File file = new File(videoPath);
        // A zero-length file counts as missing, just like a null path.
        return file.exists() && file.length()>0;
    }

    /**
     * 是否支持相机的录制.
     *
     * @return
     */
    private static AtomicBoolean cameraChecked = new AtomicBoolean(false);
    private static boolean cameraUsable = false;
    /**
     * Opens camera 0 and re-applies its own parameters so that a denied camera fails early. It
     * then reads the private mHasPermission field by reflection; if reflection fails, the camera
     * counts as usable. The result is cached after the first complete check. If releasing the
     * camera throws, the result is returned without caching, so the next call checks again.
     */
    public static boolean cameraIsCanUse() {
        if (!cameraChecked.get()) {
            boolean tempCamUsable = true;
            Camera api1Camera = null;
            try {
                api1Camera = CameraHelper.openCamera(0);
                if (api1Camera != null) {
                    api1Camera.setParameters(api1Camera.getParameters());
                }
            } catch (Exception e) {
                tempCamUsable = false;
            }
            if (tempCamUsable) {
                try {
                    Class cameraClass = api1Camera.getClass();
                    Field camera_error = cameraClass.getDeclaredField("mHasPermission");
                    camera_error.setAccessible(true);
                    tempCamUsable = camera_error.getBoolean(api1Camera);
                } catch (Exception ignored) {
                    tempCamUsable = true;
                }
            }
            if (api1Camera != null) {
                try {
                    CameraHelper.releaseCamera();
                } catch (Exception e) {
                    e.printStackTrace();
                    return tempCamUsable;
                }
            }
            cameraChecked.set(true);
            cameraUsable = tempCamUsable;
        }
        return cameraUsable;
    }


}
