/*
 * Lazily creates one shared BaseApiBeanManage on the first getInstance call and keeps a single
 * BaseApiBean in it. getBaseApiBean returns null until some caller has stored a bean with
 * setBaseApiBean.
 */
package com.belrolia.mengliao.entities;

public class BaseApiBeanManage {
    public BaseApiBean getBaseApiBean() {
        return baseApiBean;
    }

    public void setBaseApiBean(BaseApiBean baseApiBean) {
        this.baseApiBean = baseApiBean;
    }

    private BaseApiBean baseApiBean;

    private static BaseApiBeanManage sInstance;

    public static BaseApiBeanManage getInstance() {
        if (sInstance == null) {
            synchronized (BaseApiBeanManage.class) {
                if (sInstance == null) {
                    sInstance = new BaseApiBeanManage();
                }
            }
        }
        return sInstance;
    }
}
