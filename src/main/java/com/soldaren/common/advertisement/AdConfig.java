/*
 * A string key for the ad account id and its fallback value.
 */
package com.soldaren.common.advertisement;

public class AdConfig {
    public static final String GDT_ID_ACCOUNT = "gdt_id_account";
    public static final String mDefaultGdtIdAccount = "tqlt";
}
