/*
 * Wraps every server call in OkGo. post builds the URL from AppConfig.SERVER_URL, the two-argument
 * post adds the login token as the token field, and each public method adds its own form fields
 * and passes the caller's StringCallback to execute. Answers are parsed by the callers, not here.
 * The helpers talk and image hold the field sets shared by the video-call and image methods, and
 * join turns an id array into one comma-separated field.
 */
package com.quametec.xinhuar.network;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.quametec.xinhuar.BuildConfig;
import com.quametec.xinhuar.config.AppConfig;
import com.quametec.xinhuar.manager.video.VideoRoomManager;

/**
 * The app's server API: every call is a form-encoded POST to SERVER_URL + "api/" + method name.
 * Answers are {"code":0,"msg":"","data":...}; getChancedToMeet and getBaseDataConfig answer their
 * bodies at the top level and are cached (the last good body comes first through onCacheSuccess).
 */
public class Api {

    /**
     * Used directly by the calls that send no token: the logins, config, install report, base data
     * and meet list.
     */
    private static PostRequest post(String method) {
        return OkGo.post(AppConfig.SERVER_URL + "api/" + method);
    }

    /**
     * Every other call sends the token as this field.
     */
    private static PostRequest post(String method, String token) {
        return post(method).params("token", token);
    }

    /**
     * For example {3, 7, 12} gives 3,7,12, and an empty array gives an empty string; no spaces are
     * added.
     */
    private static String join(int[] ids) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(ids[i]);
        }
        return sb.toString();
    }

    public static void wechatLogin(String code, StringCallback callback) {
        post("wechatLogin").params("code", code).execute(callback);
    }

    public static void tencentLogin(String openID, String accessToken, StringCallback callback) {
        post("tencentLogin").params("openid", openID).params("access_token", accessToken).execute(callback);
    }

    /**
     * Guest login sends no fields at all.
     */
    public static void guestLogin(StringCallback callback) {
        post("guestLogin").execute(callback);
    }

    public static void quickLogin(String token, StringCallback callback) {
        post("quickLogin", token).execute(callback);
    }

    public static void getConfig(StringCallback callback) {
        // Sends the build's version code and the channel id from AppConfig.
        post("getConfig").params("version", BuildConfig.VERSION_CODE)
                .params("channel", AppConfig.getChannelId()).execute(callback);
    }

    public static void reportInstall(StringCallback callback) {
        post("reportInstall").execute(callback);
    }

    public static void getBaseDataConfig(StringCallback callback) {
        // The callback may therefore get two answers for one call, the cached body and then the
        // network one; the key keeps this cache apart from the other cached call.
        post("getBaseDataConfig").cacheKey("getBaseDataConfig")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).execute(callback);
    }

    public static void getChancedToMeet(StringCallback callback) {
        // Same cache handling as getBaseDataConfig, under its own key.
        post("getChancedToMeet").cacheKey("getChancedToMeet")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).execute(callback);
    }

    public static void getFollowList(String token, StringCallback callback) {
        post("getFollowList", token).execute(callback);
    }

    public static void getRecommendList(String token, StringCallback callback) {
        post("getRecommendList", token).execute(callback);
    }

    public static void getNewcomersList(String token, StringCallback callback) {
        post("getNewcomersList", token).execute(callback);
    }

    /**
     * needCount is sent as 1 or 0, as are the other booleans in this class.
     */
    public static void getVisitUserPageData(String token, int userId, boolean needCount, StringCallback callback) {
        post("getVisitUserPageData", token).params("userid", userId)
                .params("needcount", needCount ? 1 : 0).execute(callback);
    }

    /**
     * follow is sent as the caller gives it.
     */
    public static void setFollowStatus(String token, int userId, int follow, StringCallback callback) {
        post("setFollowStatus", token).params("userid", userId).params("follow", follow).execute(callback);
    }

    public static void checkIMOnlineStatus(String token, StringCallback callback) {
        post("checkIMOnlineStatus", token).execute(callback);
    }

    public static void requestOnlineStatus(String token, StringCallback callback) {
        post("requestOnlineStatus", token).execute(callback);
    }

    public static void getAnchorOnlineStatus(String token, int anchorId, StringCallback callback) {
        post("getAnchorOnlineStatus", token).params("userid", anchorId).execute(callback);
    }

    public static void getUserCallPhoneStatus(String token, int peerId, StringCallback callback) {
        post("getUserCallPhoneStatus", token).params("peerid", peerId).execute(callback);
    }

    public static void matchRandomAnchor(String token, StringCallback callback) {
        post("matchRandomAnchor", token).execute(callback);
    }

    /**
     * Shared fields for the start, punch and end of a call: peerid, roommode as mode.getValue(),
     * and snid.
     */
    private static void talk(String method, String token, int peerId, VideoRoomManager.RoomMode mode, int snid,
                             StringCallback callback) {
        post(method, token).params("peerid", peerId).params("roommode", mode.getValue())
                .params("snid", snid).execute(callback);
    }

    public static void videoCallTalkStart(String token, int peerId, VideoRoomManager.RoomMode mode, int snid,
                                          StringCallback callback) {
        talk("videoCallTalkStart", token, peerId, mode, snid, callback);
    }

    /**
     * Same fields as the start and end calls; only the method name differs.
     */
    public static void videoCallTalkPunch(String token, int peerId, VideoRoomManager.RoomMode mode, int snid,
                                          StringCallback callback) {
        talk("videoCallTalkPunch", token, peerId, mode, snid, callback);
    }

    public static void videoCallTalkEnd(String token, int peerId, VideoRoomManager.RoomMode mode, int snid,
                                        StringCallback callback) {
        talk("videoCallTalkEnd", token, peerId, mode, snid, callback);
    }

    /**
     * Unlike the talk calls, the peer goes as userid and the tags as one string.
     */
    public static void videoCallTalkEndEvaluate(String token, int anchorId, String tags, StringCallback callback) {
        post("videoCallTalkEndEvaluate", token).params("userid", anchorId).params("tags", tags).execute(callback);
    }

    public static void requestBuyWechat(String token, int anchorId, boolean byLady, int snid,
                                        StringCallback callback) {
        // byLady is sent as 1 or 0.
        post("requestBuyWechat", token).params("userid", anchorId).params("bylady", byLady ? 1 : 0)
                .params("snid", snid).execute(callback);
    }

    public static void payCheckOrder(String token, StringCallback callback) {
        post("payCheckOrder", token).execute(callback);
    }

    public static void updageAccountStatus(String token, StringCallback callback) {
        post("updageAccountStatus", token).execute(callback);
    }

    /**
     * The robot's id is sent in the peerid field.
     */
    public static void requestRobotSendTxt(String token, int robotId, String content, StringCallback callback) {
        post("requestRobotSendTxt", token).params("peerid", robotId).params("content", content).execute(callback);
    }

    public static void requestRobotSendMessage(String token, int peerId, StringCallback callback) {
        post("requestRobotSendMessage", token).params("peerid", peerId).execute(callback);
    }

    public static void requestRobotRoundSayHi(String token, StringCallback callback) {
        post("requestRobotRoundSayHi", token).execute(callback);
    }

    /**
     * The method names are part of the URL path, so they must match the server's exactly; these
     * calls send only the token.
     */
    public static void anchorMathingInfo(String token, StringCallback callback) {
        post("anchorMathingInfo", token).execute(callback);
    }

    public static void anchorMathingOpen(String token, StringCallback callback) {
        post("anchorMathingOpen", token).execute(callback);
    }

    public static void anchorMathingClose(String token, StringCallback callback) {
        post("anchorMathingClose", token).execute(callback);
    }

    // url/video/cover below are relative paths from FileAPI

    private static void image(String method, String token, String url, int w, int h, StringCallback callback) {
        // Shared by the avatar, cover and photo calls: url, w and h.
        post(method, token).params("url", url).params("w", w).params("h", h).execute(callback);
    }

    public static void anchorEditAvatar(String token, String url, int w, int h, StringCallback callback) {
        image("anchorEditAvatar", token, url, w, h, callback);
    }

    public static void anchorEditCover(String token, String url, int w, int h, StringCallback callback) {
        image("anchorEditCover", token, url, w, h, callback);
    }

    public static void anchorEditPhotoAdd(String token, String url, int w, int h, StringCallback callback) {
        image("anchorEditPhotoAdd", token, url, w, h, callback);
    }

    /**
     * The ids go as one field; e.g. {4, 9} is sent as ids=4,9.
     */
    public static void anchorEditPhotoDelete(String token, int[] ids, StringCallback callback) {
        post("anchorEditPhotoDelete", token).params("ids", join(ids)).execute(callback);
    }

    public static void anchorEditVideoAdd(String token, String video, String cover, int w, int h, float time,
                                          StringCallback callback) {
        // time goes through String.valueOf, so 12.5f is sent as 12.5 and 3f as 3.0.
        post("anchorEditVideoAdd", token).params("video", video).params("cover", cover).params("w", w)
                .params("h", h).params("time", String.valueOf(time)).execute(callback);
    }

    public static void anchorEditVideoDelete(String token, int[] ids, StringCallback callback) {
        post("anchorEditVideoDelete", token).params("ids", join(ids)).execute(callback);
    }

    /**
     * time is turned into text the same way as in anchorEditVideoAdd.
     */
    public static void anchorEditVoiceSayHi(String token, String url, float time, StringCallback callback) {
        post("anchorEditVoiceSayHi", token).params("url", url).params("time", String.valueOf(time))
                .execute(callback);
    }

    /**
     * One call for any profile field picked from options: field names it and value is an int,
     * while anchorEditTextData sends a string value.
     */
    public static void anchorEditSelectorData(String token, String field, int value, StringCallback callback) {
        post("anchorEditSelectorData", token).params("field", field).params("value", value).execute(callback);
    }

    public static void anchorEditTextData(String token, String field, String value, StringCallback callback) {
        post("anchorEditTextData", token).params("field", field).params("value", value).execute(callback);
    }

    public static void anchorEditAlipayAccount(String token, String account, StringCallback callback) {
        post("anchorEditAlipayAccount", token).params("account", account).execute(callback);
    }

    /**
     * The income page calls send only the token.
     */
    public static void anchorGetIncomePageData(String token, StringCallback callback) {
        post("anchorGetIncomePageData", token).execute(callback);
    }

    public static void anchorGetIncomeCollectingPageData(String token, StringCallback callback) {
        post("anchorGetIncomeCollectingPageData", token).execute(callback);
    }

    /**
     * amount is sent as an int with no check here, so zero or a negative value reaches the server
     * unchanged.
     */
    public static void anchorRequestIncomeCollect(String token, int amount, StringCallback callback) {
        post("anchorRequestIncomeCollect", token).params("amount", amount).execute(callback);
    }
}
