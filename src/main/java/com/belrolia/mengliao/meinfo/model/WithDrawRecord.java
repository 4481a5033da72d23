/*
 * Plain data holder for one withdrawal record: nine String fields with getters, setters and a
 * toString that prints them all. Nothing is computed or checked, so the amounts, remainder,
 * timestamp and order fields hold exactly what the caller set. Fields start null, and there is
 * only the default constructor.
 */
package com.belrolia.mengliao.meinfo.model;

public class WithDrawRecord {

    private String id;
    private String uid;
    private String union_id;
    /**
     * money_meng, money_yuan and remain_meng are independent strings; nothing here converts
     * between them or checks that they agree.
     */
    private String money_meng;
    private String money_yuan;
    private String remain_meng;
    /**
     * ts is stored unparsed, so sorting or comparing records by it is left to the caller.
     */
    private String ts;
    private String wx_order_id;
    /**
     * The status is free text with no allowed set enforced here.
     */
    private String wx_order_status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUnion_id() {
        return union_id;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }

    public String getMoney_meng() {
        return money_meng;
    }

    public void setMoney_meng(String money_meng) {
        this.money_meng = money_meng;
    }

    public String getMoney_yuan() {
        return money_yuan;
    }

    public void setMoney_yuan(String money_yuan) {
        this.money_yuan = money_yuan;
    }

    public String getRemain_meng() {
        return remain_meng;
    }

    public void setRemain_meng(String remain_meng) {
        this.remain_meng = remain_meng;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getWx_order_id() {
        return wx_order_id;
    }

    public void setWx_order_id(String wx_order_id) {
        this.wx_order_id = wx_order_id;
    }

    public String getWx_order_status() {
        return wx_order_status;
    }

    public void setWx_order_status(String wx_order_status) {
        this.wx_order_status = wx_order_status;
    }


    @Override
    public String toString() {
        // An unset field prints as null inside quotes; with only uid set to "5" the output starts
        // WithDrawRecord{id='null', uid='5'.
        return "WithDrawRecord{" +
                "id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", union_id='" + union_id + '\'' +
                ", money_meng='" + money_meng + '\'' +
                ", money_yuan='" + money_yuan + '\'' +
                ", remain_meng='" + remain_meng + '\'' +
                ", ts='" + ts + '\'' +
                ", wx_order_id='" + wx_order_id + '\'' +
                ", wx_order_status='" + wx_order_status + '\'' +
                '}';
    }
}
