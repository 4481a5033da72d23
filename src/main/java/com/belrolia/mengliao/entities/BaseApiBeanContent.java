/*
 * Groups string values into six nested holder classes (User, Common, Feedback, Upload, Pay and
 * Live), and BaseApiBeanContent keeps one reference to each group. No method here computes or
 * checks anything: every setter stores what it is given, null included, and every getter returns
 * it unchanged. A group reference stays null until its setter runs. So a chain such as
 * getPay().getTrade_pay() on a fresh object throws NullPointerException, because getPay() returns
 * null.
 */
package com.belrolia.mengliao.entities;

public class BaseApiBeanContent {
    /**
     * All six group references start as null. Nothing in this class creates them, so they are
     * filled only through the setters below.
     */
    private User user;
    private Common common;
    private Feedback feedback;
    private Upload upload;
    private Pay pay;
    private Live live;

    /**
     * Returns the stored User object itself, not a copy. Any change made through it is seen by
     * everyone else holding this content object.
     */
    public User getUser() {
        return user;
    }

    /**
     * Replaces the whole User group by reference. Passing null clears it, and every later getUser
     * call returns null until a new group is set.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public Common getCommon() {
        return common;
    }

    public void setCommon(Common common) {
        this.common = common;
    }

    public Feedback getFeedback() {
        return feedback;
    }

    public void setFeedback(Feedback feedback) {
        this.feedback = feedback;
    }

    public Upload getUpload() {
        return upload;
    }

    public void setUpload(Upload upload) {
        this.upload = upload;
    }

    public Pay getPay() {
        return pay;
    }

    /**
     * Swaps in a different Pay group as a unit. The previous Pay object is not merged into the new
     * one, so values set only on the old object are no longer reachable from here.
     */
    public void setPay(Pay pay) {
        this.pay = pay;
    }

    public Live getLive() {
        return live;
    }

    public void setLive(Live live) {
        this.live = live;
    }

    /**
     * The text lists only the user, common and feedback groups, so upload, pay and live never
     * appear even when they are set. User and Common define no toString of their own, so they
     * print as Object's default class name and hash, while Feedback prints its report value.
     */
    @Override
    public String toString() {
        return "BaseApiBeanContent{" +
                "user=" + user +
                ", common=" + common +
                ", feedback=" + feedback +
                '}';
    }

    /**
     * Holds twenty-seven private string fields, each with its own getter and setter pair. Because
     * the fields are private, even code in the same package must go through the accessors, unlike
     * the other groups.
     */
    public static class User {
        private String register;
        /**
         * Kept apart from register. The two are independent values, and setting one never changes
         * the other.
         */
        private String register_phone;
        private String smscode;
        private String login;
        private String changepassword;
        private String bindphone;
        private String unbindphone;
        private String info;
        private String modifynickname;
        private String blacklist;
        private String blacklistadd;
        private String blacklistdel;
        private String blacklistcheck;
        private String follow;
        private String follownew;
        private String followdel;
        private String relationship;
        private String bind;
        private String unbind;
        private String notify;
        private String requestlist;
        private String addrequest;
        private String delrequest;
        private String searchuser;
        private String get_tx_sig;
        private String setremarkname;
        private String remarknames;

        public String getRegister() {
            return register;
        }

        public void setRegister(String register) {
            this.register = register;
        }

        /**
         * The accessor names keep the field's underscore, giving getRegister_phone rather than
         * getRegisterPhone. Code that builds accessor names from field names relies on this exact
         * spelling.
         */
        public String getRegister_phone() {
            return register_phone;
        }

        public void setRegister_phone(String register_phone) {
            this.register_phone = register_phone;
        }

        public String getSmscode() {
            return smscode;
        }

        public void setSmscode(String smscode) {
            this.smscode = smscode;
        }

        public String getBindphone() {
            return bindphone;
        }

        public void setBindphone(String bindphone) {
            this.bindphone = bindphone;
        }

        public String getUnbindphone() {
            return unbindphone;
        }

        public void setUnbindphone(String unbindphone) {
            this.unbindphone = unbindphone;
        }

        public String getChangepassword() {
            return changepassword;
        }

        public void setChangepassword(String changepassword) {
            this.changepassword = changepassword;
        }

        public String getLogin() {
            return login;
        }

        public void setLogin(String login) {
            this.login = login;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getModifynickname() {
            return modifynickname;
        }

        public void setModifynickname(String modifynickname) {
            this.modifynickname = modifynickname;
        }

        public String getBlacklist() {
            return blacklist;
        }

        public void setBlacklist(String blacklist) {
            this.blacklist = blacklist;
        }

        public String getBlacklistadd() {
            return blacklistadd;
        }

        public void setBlacklistadd(String blacklistadd) {
            this.blacklistadd = blacklistadd;
        }

        public String getBlacklistdel() {
            return blacklistdel;
        }

        public void setBlacklistdel(String blacklistdel) {
            this.blacklistdel = blacklistdel;
        }

        public String getBlacklistcheck() {
            return blacklistcheck;
        }

        public void setBlacklistcheck(String blacklistcheck) {
            this.blacklistcheck = blacklistcheck;
        }

        public String getFollow() {
            return follow;
        }

        public void setFollow(String follow) {
            this.follow = follow;
        }

        public String getFollownew() {
            return follownew;
        }

        public void setFollownew(String follownew) {
            this.follownew = follownew;
        }

        public String getFollowdel() {
            return followdel;
        }

        public void setFollowdel(String followdel) {
            this.followdel = followdel;
        }

        public String getRelationship() {
            return relationship;
        }

        public void setRelationship(String relationship) {
            this.relationship = relationship;
        }

        public String getBind() {
            return bind;
        }

        public void setBind(String bind) {
            this.bind = bind;
        }

        public String getUnbind() {
            return unbind;
        }

        public void setUnbind(String unbind) {
            this.unbind = unbind;
        }

        public String getNotify() {
            return notify;
        }

        public void setNotify(String notify) {
            this.notify = notify;
        }

        public String getRequestlist() {
            return requestlist;
        }

        public void setRequestlist(String requestlist) {
            this.requestlist = requestlist;
        }

        public String getAddrequest() {
            return addrequest;
        }

        public void setAddrequest(String addrequest) {
            this.addrequest = addrequest;
        }

        public String getDelrequest() {
            return delrequest;
        }

        public void setDelrequest(String delrequest) {
            this.delrequest = delrequest;
        }

        public String getSearchuser() {
            return searchuser;
        }

        public void setSearchuser(String searchuser) {
            this.searchuser = searchuser;
        }

        /**
         * The field name already begins with get, so its getter reads getGet_tx_sig and its setter
         * setGet_tx_sig. Renaming the field without renaming both accessors leaves callers using
         * the old spelling.
         */
        public String getGet_tx_sig() {
            return get_tx_sig;
        }

        public void setGet_tx_sig(String get_tx_sig) {
            this.get_tx_sig = get_tx_sig;
        }

        public String getSetremarkname() {
            return setremarkname;
        }

        public void setSetremarkname(String setremarkname) {
            this.setremarkname = setremarkname;
        }

        public String getRemarknames() {
            return remarknames;
        }

        /**
         * Like every setter in this class, it stores the reference as given with no trimming or
         * null check. An empty string and null are kept as two different values.
         */
        public void setRemarknames(String remarknames) {
            this.remarknames = remarknames;
        }
    }

    /**
     * Five string values held in package-private fields, so classes in this package can read or
     * write them directly and skip the accessors. With no toString here, printing a Common object
     * gives only Object's default text.
     */
    public static class Common {
        String config;
        String face_config;
        String beauty_config;
        /**
         * Common and Upload each have their own property field. They are separate values, and
         * nothing copies one into the other.
         */
        String property;
        String banner;

        public String getConfig() {
            return config;
        }

        public void setConfig(String config) {
            this.config = config;
        }

        public String getFace_config() {
            return face_config;
        }

        public void setFace_config(String face_config) {
            this.face_config = face_config;
        }

        public String getBeauty_config() {
            return beauty_config;
        }

        public void setBeauty_config(String beauty_config) {
            this.beauty_config = beauty_config;
        }

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }
    }

    /**
     * Holds a single report string. Its toString wraps the value in single quotes, so a null
     * report prints as Feedback{report='null'}.
     */
    public static class Feedback {
        String report;

        public String getReport() {
            return report;
        }

        public void setReport(String report) {
            this.report = report;
        }

        @Override
        public String toString() {
            return "Feedback{" +
                    "report='" + report + '\'' +
                    '}';
        }
    }

    /**
     * Three package-private string values. Its toString prints all of them in field order, for
     * example Upload{upload='a', share='b', property='c'}.
     */
    public static class Upload {
        /**
         * The field has the same name as its class and as the outer upload reference. So
         * getContent().getUpload().getUpload() passes through two getters of the same name to
         * reach this string.
         */
        String upload;
        String share;
        String property;

        public String getUpload() {
            return upload;
        }

        public void setUpload(String upload) {
            this.upload = upload;
        }

        public String getShare() {
            return share;
        }

        public void setShare(String share) {
            this.share = share;
        }

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        @Override
        public String toString() {
            return "Upload{" +
                    "upload='" + upload + '\'' +
                    ", share='" + share + '\'' +
                    ", property='" + property + '\'' +
                    '}';
        }
    }

    /**
     * Fifteen package-private string values. The accessors are declared in a different order from
     * the fields, beginning with trade_get_user_recharge, withdraw_list and bind_weixin.
     */
    public static class Pay {
        String buygift;
        String withdraw_list;
        String giftlist;
        /**
         * Because this field name starts with get, its accessors are spelled getGetbalance and
         * setGetbalance.
         */
        String getbalance;
        String recentgift;
        String trade_get_user_present;
        String product;
        String iap_send;
        String iap_check;
        String trade_get_trade_money;
        String trade_pay;
        String trade_get_order_status;
        String trade_get_user_order;
        String bind_weixin;
        /**
         * This field does not appear in the toString output below. A printed Pay object therefore
         * never shows it, even when it has been set.
         */
        String trade_get_user_recharge;

        /**
         * Returns the value as stored. Like every getter here, it returns null until the matching
         * setter has been called.
         */
        public String getTrade_get_user_recharge() {
            return trade_get_user_recharge;
        }

        public void setTrade_get_user_recharge(String trade_get_user_recharge) {
            this.trade_get_user_recharge = trade_get_user_recharge;
        }

        public String getWithdraw_list() {
            return withdraw_list;
        }

        public void setWithdraw_list(String withdraw_list) {
            this.withdraw_list = withdraw_list;
        }

        public String getBind_weixin() {
            return bind_weixin;
        }

        public void setBind_weixin(String bind_weixin) {
            this.bind_weixin = bind_weixin;
        }

        public String getBuygift() {
            return buygift;
        }

        public void setBuygift(String buygift) {
            this.buygift = buygift;
        }

        public String getGiftlist() {
            return giftlist;
        }

        public void setGiftlist(String giftlist) {
            this.giftlist = giftlist;
        }

        public String getGetbalance() {
            return getbalance;
        }

        public void setGetbalance(String getbalance) {
            this.getbalance = getbalance;
        }

        public String getRecentgift() {
            return recentgift;
        }

        public void setRecentgift(String recentgift) {
            this.recentgift = recentgift;
        }

        public String getTrade_get_user_present() {
            return trade_get_user_present;
        }

        public void setTrade_get_user_present(String trade_get_user_present) {
            this.trade_get_user_present = trade_get_user_present;
        }

        public String getProduct() {
            return product;
        }

        public void setProduct(String product) {
            this.product = product;
        }

        public String getIap_send() {
            return iap_send;
        }

        public void setIap_send(String iap_send) {
            this.iap_send = iap_send;
        }

        public String getIap_check() {
            return iap_check;
        }

        public void setIap_check(String iap_check) {
            this.iap_check = iap_check;
        }

        public String getTrade_get_trade_money() {
            return trade_get_trade_money;
        }

        public void setTrade_get_trade_money(String trade_get_trade_money) {
            this.trade_get_trade_money = trade_get_trade_money;
        }

        public String getTrade_pay() {
            return trade_pay;
        }

        public void setTrade_pay(String trade_pay) {
            this.trade_pay = trade_pay;
        }

        public String getTrade_get_order_status() {
            return trade_get_order_status;
        }

        public void setTrade_get_order_status(String trade_get_order_status) {
            this.trade_get_order_status = trade_get_order_status;
        }

        public String getTrade_get_user_order() {
            return trade_get_user_order;
        }

        public void setTrade_get_user_order(String trade_get_user_order) {
            this.trade_get_user_order = trade_get_user_order;
        }

        /**
         * Prints fourteen of the fifteen fields in declaration order, each in single quotes. An
         * unset field shows as 'null'; for example, a fresh Pay prints buygift='null' first.
         */
        @Override
        public String toString() {
            return "Pay{" +
                    "buygift='" + buygift + '\'' +
                    ", withdraw_list='" + withdraw_list + '\'' +
                    ", giftlist='" + giftlist + '\'' +
                    ", getbalance='" + getbalance + '\'' +
                    ", recentgift='" + recentgift + '\'' +
                    ", trade_get_user_present='" + trade_get_user_present + '\'' +
                    ", product='" + product + '\'' +
                    ", iap_send='" + iap_send + '\'' +
                    ", iap_check='" + iap_check + '\'' +
                    ", trade_get_trade_money='" + trade_get_trade_money + '\'' +
                    ", trade_pay='" + trade_pay + '\'' +
                    ", trade_get_order_status='" + trade_get_order_status + '\'' +
                    ", trade_get_user_order='" + trade_get_user_order + '\'' +
                    ", bind_weixin='" + bind_weixin + '\'' +
                    '}';
        }

    }

    /**
     * Seven package-private string values. Its toString prints all seven, ending with
     * friends_room, even though the friends_room accessors are declared first.
     */
    public static class Live {

        /**
         * A plain string like the others in this group. getCreate and setCreate only read and
         * write it and trigger no other work.
         */
        String create;
        String live_login;
        String get_room_list;
        String get_room_status;
        String destroy_room;
        String get_audience;
        String friends_room;

        public String getFriends_room() {
            return friends_room;
        }

        public void setFriends_room(String friends_room) {
            this.friends_room = friends_room;
        }

        public String getCreate() {
            return create;
        }

        public void setCreate(String create) {
            this.create = create;
        }

        public String getLive_login() {
            return live_login;
        }

        public void setLive_login(String live_login) {
            this.live_login = live_login;
        }

        public String getGet_room_list() {
            return get_room_list;
        }

        public void setGet_room_list(String get_room_list) {
            this.get_room_list = get_room_list;
        }

        public String getGet_room_status() {
            return get_room_status;
        }

        public void setGet_room_status(String get_room_status) {
            this.get_room_status = get_room_status;
        }

        public String getDestroy_room() {
            return destroy_room;
        }

        public void setDestroy_room(String destroy_room) {
            this.destroy_room = destroy_room;
        }

        public String getGet_audience() {
            return get_audience;
        }

        public void setGet_audience(String get_audience) {
            this.get_audience = get_audience;
        }

        /**
         * Each value is quoted in the output, so an empty string prints as '' and can be told
         * apart from an unset field, which prints as 'null'.
         */
        @Override
        public String toString() {
            return "Live{" +
                    "create='" + create + '\'' +
                    ", live_login='" + live_login + '\'' +
                    ", get_room_list='" + get_room_list + '\'' +
                    ", get_room_status='" + get_room_status + '\'' +
                    ", destroy_room='" + destroy_room + '\'' +
                    ", get_audience='" + get_audience + '\'' +
                    ", friends_room='" + friends_room + '\'' +
                    '}';
        }
    }
}
