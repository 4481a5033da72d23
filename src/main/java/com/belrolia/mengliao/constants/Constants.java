package com.belrolia.mengliao.constants;

public class Constants {

    /**
     * Plain HTTP address, so anything sent to or received from it travels unencrypted.
     */
    public static final String BaseUrl = "http://api.chatapp.example/api/getconfig.php";

    public static final String PACKAGENAME = "com.belrolia.mengliao"; //包名

    public static final String appBundleID = "com.zzcs.mengliao"; //应用的id

    public static final String DEFAULT = "default";

    /**
     * Compile-time constant, so code guarded by this flag is fixed when the app is built and
     * cannot be switched at runtime.
     */
    public static final boolean IS_MELNODEX_VERSION = true; //是否是多多这个版本
}
