/*
 * Serializable holder for one recharge product. Every field is a String, including price and coin
 * amount, so any number parsing happens wherever these values are used.
 */
package com.belrolia.mengliao.meinfo.model;

import java.io.Serializable;

/**
 * 充值商品：id、名称、价格(元)和到账的币数
 */
public class Product implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String price;
    private String money;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

}
