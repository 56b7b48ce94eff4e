/*
 * Holds app-wide settings with built-in defaults: web links, the domain, app ids for the login
 * platforms and the messaging service, image parameter strings, message timing and two prices.
 * Each value is a plain field, read and written through a getter and setter without checks. A set
 * value is returned as it is until the next set. getInstance returns the instance last constructed
 * and is null before one exists.
 */
package com.quametec.xinhuar.manager;

public class ConfigManager {
    private static ConfigManager instance;
    public static  ConfigManager getInstance () {
        return instance;
    }
    public ConfigManager () {
        instance = this;
    }
    /**
     * These link fields and Domain have no default and stay null until set.
     */
    private String mChancedToMeetConfigURL;
    private String mCustomerServiceURL;
    private String mFeedbackURL;
    private String mCamgirlURL;
    private String mHelpURL;
    private String Domain;
    // 微信ID
    private String mWechatID = "YOUR_WECHAT_APP_ID";
    /**
     * Default id, kept until setTencentID replaces it.
     */
    private String mTencentID = "YOUR_TENCENT_APP_ID";
    /**
     * 0 until setTimAppID is called.
     */
    private int timAppID = 0;
    /**
     * A relative path with no host part.
     */
    private String mBaseDataConfigURL = "config/basedataConfig.json";
    // 第一次发送消息的时间
    private int firstSayHiTime = 10000;
    // 发送第二条消息的时间延迟
    private int sayHiTimeDelay = 6;
    // 小头像的参数
    private String smallIconImageParams = "imageMogr2/auto-orient/thumbnail/!120x120r/gravity/Center/crop/120x120/quality/75/interlace/0|imageslim";
    /**
     * Locked counterpart of smallIconImageParams; the two strings differ in their blur segment.
     */
    private String smallIconImageParamsLock = "imageMogr2/auto-orient/thumbnail/!120x120r/gravity/Center/crop/120x120/blur/10x30/quality/75|imageslim";
    // 图片的加锁参数
    private String photoImageParamsLock = "!mask";

    /**
     * Defaults for the two prices; no unit is stored with them.
     */
    private int mC2CMessagePrice = 20;
    private int mWechatBuyPrice = 8888;
    
    public String getHelpURL() {
        return mHelpURL;
    }

    /**
     * 帮助按钮的WEB连接
     * */
    public void setHelpURL(String mHelpURL) {
        this.mHelpURL = mHelpURL;
    }

    public String getCamgirlURL() {
        return mCamgirlURL;
    }

    public void setCamgirlURL(String mCamgirlURL) {
        this.mCamgirlURL = mCamgirlURL;
    }

    public String getCustomerServiceURL() {
        return mCustomerServiceURL;
    }

    public void setCustomerServiceURL(String mCustomerServiceURL) {
        this.mCustomerServiceURL = mCustomerServiceURL;
    }

    public String getFeedbackURL() {
        return mFeedbackURL;
    }

    public void setFeedbackURL(String mFeedbackURL) {
        this.mFeedbackURL = mFeedbackURL;
    }

    /**
     * 这是微信appID
     * */
    public String getWechatID() {
        return mWechatID;
    }

    /**
     * No validation: a null or empty id replaces the default just the same.
     */
    public void setWechatID(String mWechatID) {
        this.mWechatID = mWechatID;
    }

    /**
     * 这是QQappID
     * */
    public String getTencentID() {
        return mTencentID;
    }

    public void setTencentID(String mTencentID) {
        this.mTencentID = mTencentID;
    }

    public String getChancedToMeetConfigURL() {
        return mChancedToMeetConfigURL;
    }

    public void setChancedToMeetConfigURL(String mChancedToMeetConfigURL) {
        this.mChancedToMeetConfigURL = mChancedToMeetConfigURL;
    }

    /**
     * 这是TIM的APPID
     * */
    public int getTimAppID() {
        return timAppID;
    }

    /**
     * Any int is accepted, including 0 or negative values.
     */
    public void setTimAppID(int timAppID) {
        this.timAppID = timAppID;
    }

    public String getBaseDataConfigURL() {
        return mBaseDataConfigURL;
    }

    public void setBaseDataConfigURL(String mBaseDataConfigURL) {
        this.mBaseDataConfigURL = mBaseDataConfigURL;
    }

    /**
     * 公共的头像参数修饰符
     * */
    public String getSmallIconImageParams() {
        return smallIconImageParams;
    }

    public void setSmallIconImageParams(String smallIconImageParams) {
        this.smallIconImageParams = smallIconImageParams;
    }

    /**
     * 公共的WEB的domain
     * */
    public String getDomain() {
        return Domain;
    }

    public void setDomain(String domain) {
        Domain = domain;
    }

    /**
     * 第一次发消息的时间
     * */
    public int getFirstSayHiTime() {
        return firstSayHiTime;
    }

    public void setFirstSayHiTime(int firstSayHiTime) {
        // Stored without range checks; a negative time is kept as given.
        this.firstSayHiTime = firstSayHiTime;
    }

    public int getSayHiTimeDelay() {
        return sayHiTimeDelay;
    }

    public void setSayHiTimeDelay(int sayHiTimeDelay) {
        this.sayHiTimeDelay = sayHiTimeDelay;
    }

    public String getSmallIconImageParamsLock() {
        return smallIconImageParamsLock;
    }

    public void setSmallIconImageParamsLock(String smallIconImageParamsLock) {
        this.smallIconImageParamsLock = smallIconImageParamsLock;
    }

    public String getPhotoImageParamsLock() {
        return photoImageParamsLock;
    }

    public void setPhotoImageParamsLock(String photoImageParamsLock) {
        this.photoImageParamsLock = photoImageParamsLock;
    }

    /**
     * 发送消息的价格...
     * */
    public int getC2CMessagePrice() {
        return mC2CMessagePrice;
    }

    public void setC2CMessagePrice(int mC2CMessagePrice) {
        this.mC2CMessagePrice = mC2CMessagePrice;
    }

    /**
     * 购买微信号的价格
     * */
    public int getWechatBuyPrice() {
        return mWechatBuyPrice;
    }

    public void setWechatBuyPrice(int mWechatBuyPrice) {
        this.mWechatBuyPrice = mWechatBuyPrice;
    }
}
