/*
 * Holds a user's profile strings and account kinds, with int codes for carrier, login method,
 * login status and VIP type. Derived checks combine these codes: isVip needs a VIP code and an
 * active login. Setting the phone number also saves it to shared preferences.
 */
package com.soldaren.base.bean;

import com.soldaren.App;
import com.soldaren.util.SharedPref;

public class UserInfo {
    private String uid = "";
    private String userName = "";
    private String headPic = "";
    private String nickName = "";
    private String phoneNum = "";

    /**
     * Int fields start at 0, which matches none of the constants below, so a fresh object reports
     * not logged in, not VIP, not a cailing user and an empty login-type string.
     */
    private int vipType;

    private int cailingType;

    private int loginType;
    private int loginStatus;

    public static final int cailing_type_cmcc=1;//移动	
    public static final int cailing_type_ctcc=2;//电信	
    public static final int cailing_type_cucc=3;//联通

    public static final int login_type_phone=1;
    public static final int login_type_qq=2;
    public static final int login_type_weibo=3;
    public static final int login_type_renren=4;
    public static final int login_type_weixin=5;

    public static final int login_status_login=1;
    public static final int login_status_logout=2;//主动退出登录
    public static final int login_status_not_login=3;//未登录

    public static final int vip_type_cmcc=1;
    public static final int vip_type_ctcc=2;
    public static final int vip_type_cucc=3;

    public UserInfo() {
    }

    public void setUid(String uid) {
        this.uid=uid;
    }

    public String getUid() {
        return this.uid;
    }

    public void setNickName(String nickName) {
        this.nickName=nickName;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setUserName(String s) {
        this.userName = s;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setHeadPic(String h) {
        this.headPic = h;
    }

    public String getHeadPic() {
        return this.headPic;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getVipType() {
        return this.vipType;
    }

    public void setCailingType(int cailingType) {
        this.cailingType = cailingType;
    }

    public int getCailingType() {
        return this.cailingType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return this.loginType;
    }

    public String getLoginTypeStr(){
        // Maps each login_type code to a lowercase name; any other value, including the default 0,
        // yields an empty string.
        String pSource="";
        switch(loginType){
            case login_type_phone:
                pSource = "phone";
                break;
            case login_type_qq:
                pSource="qq";
                break;
            case login_type_weibo:
                pSource="weibo";
                break;
            case login_type_renren:
                pSource = "renren";
                break;
            case login_type_weixin:
                pSource = "weixin";
                break;
        }
        return pSource;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public boolean isLogin(){
        // Only login_status_login counts; logout, not_login and the default 0 all give false.
        if(loginStatus == login_status_login){
            return true;
        }
        else{
            return false;
        }
    }

    public boolean isVip(){
        // E.g. vipType 2 with loginStatus 2 gives false, since the user logged out; vipType 0
        // gives false whatever the status.
        if(vipType!=0 && isLogin()){
            return true;
        }
        return false;
    }

    public boolean isCailingUser(){
        // Any non-zero code counts, not only the three declared carrier constants.
        if(cailingType!=0){
            return true;
        }
        return false;
    }

    public void setPhoneNum(String s) {
        // Writes the number to shared preferences under pref_phone_num before storing it in
        // memory; getPhoneNum reads only the field, so a new object starts empty even when a
        // number was saved.
        SharedPref.savePrefString(App.getContext(), "pref_phone_num", s);
        this.phoneNum = s;
    }
    public String getPhoneNum() {
        return this.phoneNum;
    }
}
