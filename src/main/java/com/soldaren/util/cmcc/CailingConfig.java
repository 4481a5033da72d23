/*
 * Holds the operator enumeration and the preference key strings used by cailing settings.
 */
package com.soldaren.util.cmcc;

/**
 * 彩铃配置
 */
public class CailingConfig {
    public enum Operator_Type {
        cmcc, ctcc, cucc
    }

    public static final String pref_phone_num = "pref_phone_num";//彩铃手机号
    public static final String pref_ctcc_random_key = "pref_ctcc_random_key";
}
