package com.belrolia.mengliao.login.constants;

/**
 * 登录相关常量
 */
public class LoginConstants {
    /*手机号注册时的默认口令，由服务端分配，这里不提供*/
    public static final String PWD = "";
}
