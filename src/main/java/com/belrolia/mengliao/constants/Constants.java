package com.belrolia.mengliao.constants;

public class Constants {

    /**
     * HTTPS address, so what is sent to and received from it travels encrypted.
     */
    public static final String BaseUrl = "https://api.chatapp.example/api/getconfig.php";

    public static final String PACKAGENAME = "com.belrolia.mengliao"; //包名

    public static final String appBundleID = "com.zzcs.mengliao"; //应用的id

    public static final String DEFAULT = "default";

    /**
     * Compile-time constant, so code guarded by this flag is fixed when the app is built and
     * cannot be switched at runtime.
     */
    public static final boolean IS_MELNODEX_VERSION = true; //是否是多多这个版本
}
