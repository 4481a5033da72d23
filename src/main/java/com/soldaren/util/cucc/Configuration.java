/*
 * Holds process-wide static settings: credentials, a fixed service base URL and an identifier.
 */
package com.soldaren.util.cucc;

public class Configuration {
    /**
     * Not final, so both credentials can be reassigned at runtime.
     */
    public static String APP_ID = "YOUR_APP_ID";
    public static String APP_SECRET = "YOUR_APP_SECRET";

    public static final String BASEURL = "http://api.10155.com";
    public static final String MELNODEX_VIP_ID = "0000001599";
}
