/*
 * Probes the device when first created for one of three vendor dual-SIM telephony interfaces
 * through reflection, and stores both slots' IMSI, IMEI and phone type in shared fields. The
 * constructor runs the probes in a fixed order (initMtkSim, initSpreadSim, initQualcommDoubleSim).
 * Each probe sets only its own flag, but all of them write the same imsi/imei fields, so a later
 * probe that gets far enough overwrites what an earlier one stored. getDualType and isDualSim read
 * the flags, and hasCmccSimCard checks the stored IMSIs. One lazily built instance is shared until
 * onDestroy drops it.
 */
package com.soldaren.util.cmcc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.soldaren.App;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.BaseApplicatoin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 双卡双待辅助类
 *
 */
public class DualSimUtils {

    private static final String TAG = "DualSimUtils";

    private static DualSimUtils instance;

    private String imsi1, imsi2;//sim卡1和2的IMSI

    private String imei1, imei2;

    /**
     * Set by the MTK and Spread probes only when exactly one of imsi1/imsi2 is non-empty, and then
     * it holds that one; if both or neither are set it keeps its previous value, which may be
     * null.
     */
    private String imsi;

    /**
     * Slot indexes passed to the per-slot calls. The MTK probe reads them from reflected
     * constants, and the Qualcomm probe overwrites them with 0 and 1 once its class lookup
     * succeeds.
     */
    private int sim1Slot, sim2Slot;

    private boolean isMtk;

    private boolean isSpream;

    private boolean isQualcomm;

    /**
     * Written only by the MTK and Spread probes; the Qualcomm probe leaves them as they were.
     */
    private int phoneType2, phoneType1;


    /**
     * Service name for the second slot, returned by the Spread probe's reflective call and then
     * used to look up a second TelephonyManager.
     */
    private String serviceName;

    private Context context;

    private enum DualSimType {
        none, Mtk, Spream, Qualcomm;
    }

    /**
     * Order matters: every probe writes the same slot fields, so values from the last probe to
     * reach those assignments are the ones kept.
     */
    private DualSimUtils() {
        context = App.getContext();
        initMtkSim();
        initSpreadSim();
        initQualcommDoubleSim();
    }

    /**
     * Built on the first call; later calls return the same object until onDestroy clears the
     * reference, after which the next call probes the device again.
     */
    public static DualSimUtils getInstance() {
        if (instance == null) instance = new DualSimUtils();
        return instance;
    }

    /**
     * If several flags are set, precedence is Mtk, then Spream, then Qualcomm; with none set it
     * returns none.
     */
    public DualSimType getDualType() {
        if (isMtk) {
            return DualSimType.Mtk;
        }
        if (isSpream) {
            return DualSimType.Spream;
        }
        if (isQualcomm) {
            return DualSimType.Qualcomm;
        }
        return DualSimType.none;
    }

    /**
     * 是否有移动卡
     *
     * @return true表示有一张移动或者两张卡都是，false表示两张卡都不是
     */
    public boolean hasCmccSimCard() {
        return isCmccImsi(imsi1) || isCmccImsi(imsi2);
    }

    /**
     * Null or empty gives false; otherwise it matches on one of three fixed five-digit prefixes,
     * so "460021234567890" gives true and "460011234567890" gives false.
     */
    private boolean isCmccImsi(String imsi) {
        if (imsi == null || imsi.length() == 0) {
            return false;
        } else {
            return imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007");
        }
    }

    private void initSpreadSim() {
        try {
            Class<?> clazz = Class.forName("com.android.internal.telephony.PhoneFactory");
            // getServiceName is looked up as a static method, so the receiver passed to invoke is
            // ignored; slot argument 1 yields the name used for the second manager below.
            Method meth = clazz.getMethod("getServiceName", String.class, int.class);
            /* 第一个参数写个phone就可以了，第二个参数是你的卡槽 */
            String str = (String) meth.invoke(clazz, Context.TELEPHONY_SERVICE, 1);
            serviceName = str;

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // IMSI and IMEI are read only when READ_PHONE_STATE is granted; without it
                // imsi1/imei1 keep whatever an earlier probe stored.
                if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(BaseApplicatoin.getContext(), Manifest.permission.READ_PHONE_STATE)) {
                    imsi1 = tm.getSubscriberId();
                    imei1 = tm.getDeviceId();
                }

            }
            if (tm != null) {
                phoneType1 = tm.getPhoneType();
            }
            // getSystemService returns null for an unknown name, in which case slot 2's values are
            // left untouched rather than causing a failure.
            tm = (TelephonyManager) context.getSystemService(serviceName);
            if (tm != null) {
                if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(BaseApplicatoin.getContext(), Manifest.permission.READ_PHONE_STATE)) {
                    imsi2 = tm.getSubscriberId();
                    imei2 = tm.getDeviceId();
                }
            }
            if (tm != null) {
                phoneType2 = tm.getPhoneType();
            }

            if (TextUtils.isEmpty(imsi1) && !TextUtils.isEmpty(imsi2)) {
                imsi = imsi2;
            }
            if (TextUtils.isEmpty(imsi2) && !TextUtils.isEmpty(imsi1)) {
                imsi = imsi1;
            }

        } catch (Exception e) {
            // Any exception, including a missing class or method, marks the platform as absent;
            // fields already assigned before the failure keep their values.
            DDLog.d(TAG, "not Spread platform");
            isSpream = false;
            return;
        }
        DDLog.d(TAG, "Spread platformimsi 1:" + imsi1 + " imsi 2:" + imsi2);
        // Set whenever no exception occurred, even if both IMSIs ended up empty.
        isSpream = true;
    }

    /**
     * 高通双卡双待
     */
    public void initQualcommDoubleSim() {
        try {
            TelephonyManager tele = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            /**如果支持双卡则开始双卡获取*/

            Class<?> msimTmCls = Class.forName("android.telephony.MSimTelephonyManager");

            // If this service does not exist the object is null, and the first instance-method
            // invoke on it throws, which ends the probe in the catch block.
            Object msimTmObj = context.getSystemService("phone_msim");
            //高通电话服务类

            sim1Slot = 0;//卡槽1
            sim2Slot = 1;//卡槽2

            Method getDataState = msimTmCls.getMethod("getDataState");

            int state = tele.getDataState();
            // The returned Method is not kept; the lookup works as a presence check, since
            // NoSuchMethodException here fails the probe.
            msimTmCls.getMethod("getDefault");

            Method getImei = msimTmCls.getMethod("getDeviceId", int.class);

            Method getIMSI = msimTmCls.getMethod("getSubscriberId", int.class);

            Method getphoneType = msimTmCls.getMethod("getPhoneType");

            imei1 = (String) getImei.invoke(msimTmObj, sim1Slot);// 卡槽1的IMEI
            imei2 = (String) getImei.invoke(msimTmObj, sim2Slot);// 卡槽2的IMEI

            imsi1 = (String) getIMSI.invoke(msimTmObj, sim1Slot);// 卡槽1的IMSI
            imsi2 = (String) getIMSI.invoke(msimTmObj, sim2Slot);// 卡槽2的IMSI

            // The data state is read only for the log line below; no field stores it.
            int data = ((Integer) getDataState.invoke(msimTmObj));// 获取当前数据开启状态
            DDLog.e("tag", tele.getDataState() + "---" + data);

        } catch (Exception e1) {
            DDLog.d(TAG, "not Qualcomm platform");
            isQualcomm = false;
            return;
        }

        DDLog.d(TAG, "Qualcomm platformimsi 1:" + imsi1 + " imsi 2:" + imsi2);
        isQualcomm = true;
        return;

    }

    public boolean isDualSim() {
        return isMtk || isSpream || isQualcomm;
    }

    /**
     * Clears the shared reference and the context; callers must go through getInstance again,
     * which constructs and re-probes.
     */
    public void onDestroy() {
        if (instance != null) {
            instance = null;
        }
        if (context != null) context = null;
    }

    private void initMtkSim() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // GEMINI_SIM_1/GEMINI_SIM_2 are static constants, hence get(null); their values become
            // the slot indexes for the Gemini calls.
            Class<?> phone = Class.forName("com.android.internal.telephony.Phone");
            Field fields1 = phone.getField("GEMINI_SIM_1");
            fields1.setAccessible(true);
            sim1Slot = (Integer) fields1.get(null);

            Field fields2 = phone.getField("GEMINI_SIM_2");
            fields2.setAccessible(true);
            sim2Slot = (Integer) fields2.get(null);

            // 获取IMSI方法，参数为sim卡的index
            Method gemini = TelephonyManager.class.getDeclaredMethod(
                    "getSubscriberIdGemini", int.class);
            imsi1 = (String) gemini.invoke(telephonyManager, sim1Slot);
            imsi2 = (String) gemini.invoke(telephonyManager, sim2Slot);

            gemini = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", int.class);
            imei1 = (String) gemini.invoke(telephonyManager, sim1Slot);
            imei2 = (String) gemini.invoke(telephonyManager, sim2Slot);
            gemini = TelephonyManager.class.getDeclaredMethod("getPhoneTypeGemini", int.class);
            // invoke returns an Integer, which the int cast unboxes.
            phoneType1 = (int) gemini.invoke(telephonyManager, sim1Slot);
            phoneType2 = (int) gemini.invoke(telephonyManager, sim2Slot);

            if (TextUtils.isEmpty(imsi1) && !TextUtils.isEmpty(imsi2)) {
                imsi = imsi2;
            }
            if (TextUtils.isEmpty(imsi2) && !TextUtils.isEmpty(imsi1)) {
                imsi = imsi1;
            }

        } catch (Throwable e1) {
            DDLog.d(TAG, "not MTK platform");
            isMtk = false;
            return;
        }
        DDLog.d(TAG, "MTK platformimsi 1:" + imsi1 + " imsi 2:" + imsi2);
        isMtk = true;
    }
}
