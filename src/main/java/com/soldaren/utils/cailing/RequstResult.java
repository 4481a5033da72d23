/*
 * Groups the response and record types for the ring-tone requests. Each class ending in Result
 * extends BaseResult, which carries resCode and resMsg, so RequestHandler.sendResponseMessage can
 * route any of them as success or failure. The remaining classes, such as ToneInfo, UserPackage,
 * RingConciseInfo and Ring, are item records that some results hold. All fields are public and set
 * directly, and the getters simply return a field.
 */
package com.soldaren.utils.cailing;

import java.util.List;

/**
 * 彩铃请求结果集
 * 包含各种结构的定义
 */

public class RequstResult {

    public static class UserInfoResult extends BaseResult {

        /**
         * Initialised to an empty string, so getMemLevel returns "" rather than null until the
         * field is set.
         */
        public String memLevel = "";

        public UserInfoResult() {
        }

        public String getMemLevel() {
            return memLevel;
        }
    }

    public static class UserInfo {
        public String uid = "";
        public String username = "";
        public String memLevel = "";
    }

    /**
     * The no-argument constructor sets both fields to ""; the two-argument one stores its values
     * as given, including null. A null resCode is treated as failure by sendResponseMessage.
     */
    public static class BaseResult {
        public String resCode;
        public String resMsg;

        public BaseResult() {
            this.resCode = "";
            this.resMsg = "";
        }

        public BaseResult(String code, String msg) {
            this.resCode = code;
            this.resMsg = msg;
        }

        public String getResCode() {
            return resCode;
        }

        public String getResMsg() {
            return resMsg;
        }

        /**
         * For example, new BaseResult("1", "x") prints "code:1, msg:x"; null fields print as
         * "null".
         */
        @Override
        public String toString() {
            return "code:" + resCode + ", msg:" + resMsg;
        }
    }


    public static class DiyCailingResult extends BaseResult {
        public String crbtId = "";

        public DiyCailingResult() {
        }

        public String getCrbtId() {
            return crbtId;
        }
    }

    /**
     * Every field starts as "", so these getters never return null unless a caller assigns null.
     */
    public static class ToneInfo {
        public String toneID = "";
        public String toneName = "";
        public String toneNameLetter = "";
        public String singerName = "";
        public String singerNameLetter = "";
        public String price = "";
        public String toneValidDay = "";
        public String info = "";
        public String tonePreListenAddress = "";
        public String toneType = "";

        public String getSingerName() {
            return singerName;
        }

        public String getToneID() {
            return toneID;
        }

        public String getToneName() {
            return toneName;
        }

        public String getToneValidDay() {
            return toneValidDay;
        }
    }



    public static class RingBoxResult extends BaseResult {

        /**
         * Has no initialiser, so getToneInfos returns null until the list is assigned.
         */
        public List<ToneInfo> toneInfos;

        public RingBoxResult() {
        }


        public List<ToneInfo> getToneInfos() {
            return toneInfos;
        }
    }

    public static class GetStreamUrlResult extends BaseResult {

        public String streamUrl = "";
        /**
         * An int, so it reads 0 until it is set.
         */
        public int bitRate;
        public String format = "";

        public GetStreamUrlResult() {
        }

        public int getBitRate() {
            return bitRate;
        }

        /**
         * Returns the format field.
         */
        public String getForamt() {
            return format;
        }

        public String getStreamUrl() {
            return streamUrl;
        }
    }

    public static class QueryPlayModeResult extends BaseResult {

        public String playMode = "";

        public QueryPlayModeResult() {
        }

        public String getPlayMode() {
            return playMode;
        }
    }

    public static class QueryRingInfoResult extends BaseResult {

        public String resourceId = "";
        /**
         * Unlike resourceId, this starts as null.
         */
        public ToneInfo toneInfo;

        public QueryRingInfoResult() {

        }

        public String getResourceId() {
            return resourceId;
        }

        public ToneInfo getToneInfo() {
            return toneInfo;
        }
    }


    /**
     * vipOpen starts false, and the class keeps BaseResult's empty codes.
     * CheckCaillingAndVipResult reads it for both the VIP and the DIY check.
     */
    public static class QueryPackageListResult extends BaseResult {
        public boolean vipOpen;
        public String status;
    }

    public static class UserPackage {
        public String packageId; //服务包ID
        public String status; //服务包状态
        public String orderTime; //订购时间
        public String unSubscribeTime; //失效时间
        public String countDownNum; //倒计时天数
    }

    public static class LaunchResult extends BaseResult {

        public String feeType;

        public LaunchResult() {

        }

        public String getFeeType() {
            return feeType;
        }
    }

    public static class FindMdnByImsiResult extends BaseResult {

        public String mdn;

        public FindMdnByImsiResult() {

        }

        public String getMdn() {
            return mdn;
        }
    }

    /**
     * Holds three separate sub-results. Each is-method reports false when its sub-result was never
     * set.
     */
    public static class CheckCaillingAndVipResult extends BaseResult {
        public BaseResult cailingResult;
        public BaseResult vipResult;
        public BaseResult diyResult;

        public boolean isCailingOpen() {
            if (cailingResult != null) {
                // Only "0000" counts as open here, while sendResponseMessage also accepts "000000"
                // and "0".
                return cailingResult.getResCode().equals("0000");
            }

            return false;
        }

        public boolean isVipOpen() {
            // The instanceof test is false for null, so no separate null check is needed. Any
            // other BaseResult type also reads as not open.
            return (vipResult instanceof QueryPackageListResult) && ((QueryPackageListResult)vipResult).vipOpen;
        }

        public boolean isDiyOpen() {
            // The DIY state comes from the same vipOpen flag, read from a different
            // QueryPackageListResult.
            return (diyResult instanceof QueryPackageListResult) && ((QueryPackageListResult)diyResult).vipOpen;
        }
    }

    public static class RingClipJTResponse extends BaseResult {

        public String audioId;
        public String audioUrl;
    }

    public static class DiyRingStatus extends BaseResult {
        public String ringId; //彩铃id
        public String ringStatus; //彩铃状态
        public String audioUrl; //彩铃的url
    }

    public static class AuthTokenResult extends BaseResult {
        public String token;
    }

    /**
     * 查询用户状态
     */
    public static class UserBaseInfoResult extends BaseResult {
        public String userStatus;
    }

    public static class QrySubedProductResult extends BaseResult {
        public boolean melnodexVipOpen;
    }

    public static class ProductInfo {
        public String productId;
        public String productName;
    }

    public static class SubProcuctResult extends BaseResult {
        public ProductInfo info;
    }

    public static class RingConciseInfo {
        public String ringProvider;
        public String ringSinger;
        public String subcribeDate;
        public String ringID;
        public String accessPlatformID;
        public String ringName;
        public String validDate;
        public String ringPrice;
    }

    public static class QryUserToneResult extends BaseResult {
        /**
         * Stored separately from ringList and not derived from its length; ringList stays null
         * until assigned.
         */
        public int totalCount;
        public RingConciseInfo[] ringList;
    }

    public static class UserToneSettingInfo {
        public String settingObjType;
        public String toneID;
        public String toneType;
    }

    public static class QryToneSetResult extends BaseResult {
        /**
         * Like QryUserToneResult, the count and the settings array are set independently.
         */
        public int totalCount;
        public UserToneSettingInfo[] settings;
    }

    public static class Ring {
        public String ringId;
        public String songId;
        public String ringName;
        public String ringPrice;
        public String ringValidDays;
        public String ringValidDate;
        public String singerName;
        public String url;
    }

    public static class QryRingByIdResult extends BaseResult {
        public Ring info;
    }
}
