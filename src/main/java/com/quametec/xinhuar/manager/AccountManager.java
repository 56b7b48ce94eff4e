/*
 * Holds the signed-in user's profile, counters and account type as one process-wide object that
 * getInstance returns, with JSONField annotations mapping server JSON keys onto its setters for
 * fastjson. Permission checks such as canChatForever test single bits of mAccountType against
 * AccountType flag values. logined starts a shared 30 s timer whose ticks reach TimerHandler on
 * the handler's thread and send an online-status request with the current token; logout stops it.
 * Newbie-flag changes are pushed to registered listeners, and the radar count is persisted through
 * LocalStorageManager.
 */
package com.quametec.xinhuar.manager;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.annotation.JSONField;
import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.network.Api;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lombok.Getter;
import lombok.Setter;
import okhttp3.Call;
import okhttp3.Response;

public class AccountManager {

    /**
     * Set by the constructor, so getInstance returns null until the first construction, and each
     * later construction, JSON parsing included, replaces it.
     */
    private static AccountManager instance;

    public static AccountManager getInstance(){
        return instance;
    }

   /**
    * Built on the constructing thread, so with Android's no-argument Handler its messages run on
    * that thread's Looper, and constructing on a thread without a Looper throws; the timer thread
    * only posts to it.
    */
   private TimerHandler timerHandler = new TimerHandler();
    /**
     * Static so one running timer is shared by every instance; logined and logout coordinate
     * through whether it is null.
     */
    private static Timer mTimer;
    private int             mUserID         = 0;
    private int             mVIP;
    private int             mCoin;
    private int             mIMTalkCount;
    private int             mVisitUserPageCount;
    private int             mPhotoCount;
    private int             mVideoCount;
    private String          mNickname;
    private String          mSlogen;
    private String          mIcon;
    /**
     * Bit set of AccountType values, for example 6 = VIP (2) plus ACCOUNT_SUPER_VIP (4); the can
     * and is methods test single bits of it.
     */
    private int             mAccountType;
    private String          mToken;
    private int             mDontDisturb    = 0;
    private String          timUserSign;
    private int             isNewbie;
    private String          coverURL;
    private int             fansCount;
    private int             price;
    private int             followCount;
    private WechatStruct    wechatStreuct;
    private int             firstdiscount;
    private int             mWechatCanViewCount;
    private int             vipexpiretime;
    private String          alipay;
    private boolean         openMatching;


   private int leidaCount =0 ;

    @Getter@Setter
    private boolean isunion ;


    /**
     * Created empty in the constructor and notified synchronously by setIsNewbie.
     */
    private List<AccountNewbieChangeListener> mAccountNewbieChangeListenerList;

    public AccountManager(){
        instance = this;
        // Starts as an empty string, so getSlogen is non-null until setSlogen(null) is called.
        mSlogen = "";
        mAccountNewbieChangeListenerList = new ArrayList<AccountNewbieChangeListener>();
    }

    /**
     * Polls online status every 30 s, with the first call after 30 s. The null check stops
     * repeated calls from stacking timers; mTimer is static, as each sign-in makes a new instance.
     */
    public void logined(){
        if(mTimer==null){
            mTimer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                   timerHandler.sendEmptyMessage(0);
                }
            };
            mTimer.schedule(task, 30000,30000);
        }
    }

    /**
     * Cancelling stops future ticks; nulling mTimer lets the next logined create a new Timer,
     * since a cancelled java.util.Timer cannot take new tasks.
     */
    public void logout(){
        if(mTimer!=null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    public int getUserID() {
        return mUserID;
    }

    public int getVIP() {
        return mVIP;
    }

    public int getCoin() {
        return mCoin;
    }

    public int getIMTalkCount() {
        return mIMTalkCount;
    }

    public int getVisitUserPageCount() {
        return mVisitUserPageCount;
    }

    public int getPhotoCount() {
        return mPhotoCount;
    }

    public int getVideoCount() {
        return mVideoCount;
    }

    public String getNickname() {
        return mNickname;
    }

    public String getSlogen() {
        return mSlogen;
    }

    public String getAvatar() {
        return mIcon;
    }

    public int getAccountType() {
        return mAccountType;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isDontDisturb() {
        // Only exactly 1 counts as on; 0, the default, and any other value read as off.
        return mDontDisturb==1;
    }

    public void setVIP(int VIP) {
        mVIP = VIP;
    }

    public void setCoin(int coin) {
        mCoin = coin;
    }

    public void setIMTalkCount(int IMTalkCount) {
        mIMTalkCount = IMTalkCount;
    }

    public void setVisitUserPageCount(int visitUserPageCount) {
        mVisitUserPageCount = visitUserPageCount;
    }

    public void setPhotoCount(int photoCount) {
        mPhotoCount = photoCount;
    }

    public void setVideoCount(int videoCount) {
        mVideoCount = videoCount;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public void setSlogen(String slogen) {
        mSlogen = slogen;
    }

    public void setAvatar(String avatar) {
        mIcon = avatar;
    }

    public void setAccountType(int accountType) {
        mAccountType = accountType;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setUserID(int userID) {
        mUserID = userID;
    }

    public void setDontDisturb(int dontDisturb) {
        mDontDisturb = dontDisturb;
    }

    public String getTimUserSign(){
        return timUserSign;
    }

    /**
     * fastjson maps the JSON key user_sign onto this setter, as cover, follow and wechat are
     * mapped below.
     */
    @JSONField(name = "user_sign")
    public void setTimUserSign(String sign){
        timUserSign = sign;
    }

    public int getIsNewbie() {
        return isNewbie;
    }

    public void setIsNewbie(int isNewbie) {
        // Listeners run only when the value changes, so setting the current value, such as 0 on a
        // new object, notifies nobody. They run on the calling thread, and a listener that adds or
        // removes listeners while being notified can make the for-each loop throw
        // ConcurrentModificationException.
        if(this.isNewbie!=isNewbie) {
            this.isNewbie = isNewbie;
            for(AccountNewbieChangeListener listener : mAccountNewbieChangeListenerList){
                listener.onNewbieChange();
            }
        }
    }

    public String getCoverURL() {
        return coverURL;
    }

    @JSONField(name = "cover")
    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getFollowCount() {
        return followCount;
    }

    @JSONField(name="follow")
    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public WechatStruct getWechatStreuct() {
        return wechatStreuct;
    }

    @JSONField(name = "wechat")
    public void setWechatStreuct(WechatStruct wechatStreuct) {
        this.wechatStreuct = wechatStreuct;
    }

    public boolean isNoCharge() {
        // True only when firstdiscount is exactly 0.
        return firstdiscount==0;
    }

    public int getFirstdiscount() {
        return firstdiscount;
    }

    public void setFirstdiscount(int firstdiscount) {
        this.firstdiscount = firstdiscount;
    }

    public int getWechatCanViewCount() {
        return mWechatCanViewCount;
    }

    public void setWechatCanViewCount(int mWechatCanViewCount) {
        this.mWechatCanViewCount = mWechatCanViewCount;
    }

    public int getVipexpiretime() {
        return vipexpiretime;
    }

    public void setVipexpiretime(int vipexpiretime) {
        this.vipexpiretime = vipexpiretime;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }


    // 高级VIP可以查看所有女友照片
    // VIP/普通VIP都可以查看所有女友视频

    public boolean canVisitAllPhoto(){
        // Either the super VIP bit (4) or the VIP bit (2) grants access: mAccountType 4, 2 or 6
        // gives true, while 9 (NORMAL plus ANCHOR) gives false. canVisitAllVideo applies the same
        // test.
        return (mAccountType&AccountType.ACCOUNT_SUPER_VIP.getValue())!=0 ||
                (mAccountType&AccountType.VIP.getValue())!=0 ;
    }

    public boolean canVisitAllVideo(){
        return (mAccountType&AccountType.ACCOUNT_SUPER_VIP.getValue())!=0 ||
                (mAccountType&AccountType.VIP.getValue())!=0 ;
    }

    public boolean canChatForever(){
        // Needs the VIP bit (2) or the ANCHOR bit (8); the super VIP bit alone does not count, so
        // 4 gives false and 12 gives true. canChatSend returns this same result.
        return (mAccountType&AccountType.VIP.getValue())!=0 ||
                (mAccountType&AccountType.ANCHOR.getValue())!=0 ;
    }

    public boolean canChatSend(){
        return canChatForever();
    }

    public boolean canWechatView(){
        // Both parts are needed: the super VIP bit (4) and at least one remaining view, so a super
        // VIP with a count of 0 gets false.
        return isSuperVIP() && mWechatCanViewCount>0;
    }


    public boolean isSuperVIP(){
        return (mAccountType&AccountType.ACCOUNT_SUPER_VIP.getValue())!=0;
    }

    public boolean isNormalVIP(){
        return (mAccountType&AccountType.VIP.getValue())!=0;
    }

    public boolean isAnchor(){
        return (mAccountType&AccountType.ANCHOR.getValue())!=0;
    }

    public boolean isOpenMatching() {
        return openMatching;
    }

    public void setOpenMatching(boolean openMatching) {
        this.openMatching = openMatching;
    }

    public void addAccountNewbieChangeListener(AccountNewbieChangeListener listener){
        mAccountNewbieChangeListenerList.add(listener);
    }

    public void removeAccountNewbieChangeListener(AccountNewbieChangeListener listener){
        // remove(Object) drops only the first equal entry, so a listener added twice needs two
        // removals; an absent listener is ignored.
        if(mAccountNewbieChangeListenerList.contains(listener)){
            mAccountNewbieChangeListenerList.remove(listener);
        }
    }


    /**
     * Each tick sends the token of whatever object getInstance returns at that moment, which may
     * not be the object owning this handler; the success callback ignores the reply.
     */
    public class TimerHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Api.requestOnlineStatus(AccountManager.getInstance().getToken(), new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {

                }
            });
        }
    }

    public static class WechatStruct {
        private String wechat;
        private int verifyStatus;
        private String newvalue;

        public String getWechat() {
            return wechat;
        }

        public void setWechat(String wechat) {
            this.wechat = wechat;
        }

        public int getVerifyStatus() {
            return verifyStatus;
        }

        @JSONField(name = "status")
        public void setVerifyStatus(int verifyStatus) {
            this.verifyStatus = verifyStatus;
        }

        public String getNewvalue() {
            return newvalue;
        }

        public void setNewvalue(String newvalue) {
            this.newvalue = newvalue;
        }
    }

    /**
     * Values are distinct powers of two so they can be combined with OR in mAccountType: NONE 0,
     * NORMAL 1, VIP 2, ACCOUNT_SUPER_VIP 4, ANCHOR 8.
     */
    public enum AccountType{
        NONE(0),
        NORMAL(1),
        VIP(1<<1),
        ACCOUNT_SUPER_VIP(1<<2),
        ANCHOR(1<<3);

        private int value;
        AccountType(int v){
            value = v;
        }

        public boolean equal(int v){
            return value==v;
        }

        public int getValue() {
            return value;
        }

        /**
         * Matches only exact single values, so a combined value such as 6 returns NONE; combined
         * types need the bit tests above.
         */
        public static AccountType parseInt(int v){
            if(NORMAL.equal(v)){
                return NORMAL;
            }
            if(VIP.equal(v)){
                return VIP;
            }
            if(ACCOUNT_SUPER_VIP.equal(v)){
                return ACCOUNT_SUPER_VIP;
            }
            if(ANCHOR.equal(v)){
                return ANCHOR;
            }
            return NONE;
        }
    }

    public interface  AccountNewbieChangeListener{
        void onNewbieChange();
    }


    //男单雷达的统计总数
   public int getLeidaCount(){

       // Re-reads LocalStorageManager on every call and overwrites the cached field, so the stored
       // value wins over one held only in memory.
       leidaCount = LocalStorageManager.getInstance().getLeidaCount();
       return leidaCount;
   }

    public void setLeidaCount(int leidaCount) {
        this.leidaCount = leidaCount;
        // Writes through so the next getLeidaCount, which reads storage, returns this value.
        LocalStorageManager.getInstance().setLeidaCount(leidaCount);
    }


}
