package com.quametec.xinhuar.manager.im;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.ActivityLifecycleManager;
import com.quametec.xinhuar.manager.video.VideoRoomManager;
import com.quametec.xinhuar.notifications.IMNotification;
import com.quametec.xinhuar.utils.SoundEffectManager;
import com.quametec.xinhuar.utils.Utils;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.message.TIMMessageExt;

import java.util.List;

/**
 * Ties SDK login to loading conversations, profiles and the recent list, and dispatches incoming
 * messages.
 */
public class IMManager implements IMSDKManager.OnLoginStatusCallback, TIMMessageListener {

    private static final String TAG = "IMManager";
    private static final int HANDLER_ID_SET_PUSH = 1;

    static class ThreadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == HANDLER_ID_SET_PUSH) {
                IMManager.getInstance().setOfflinePushToken();
            }
        }
    }

    private static volatile IMManager instance;

    private int userID = -1;
    private String sign;

    private IMSDKManager mImSDKManager;
    private IMRecentManager mIMRecentManager;
    private IMConversationManager mConversationManager;
    private IMUserProfileManager mUserProfileManager;

    private OnLoginCallback mOnLoginCallback;

    private ThreadHandler mThreadHandler;

    private TIMOfflinePushToken mOfflinePushToken;
    private volatile boolean mLoginSuccess;

    /**
     * Uses double-checked locking; instance is volatile so other threads never see a partly built
     * object.
     */
    public static IMManager getInstance() {
        if (instance == null) {
            synchronized (IMManager.class) {
                if (instance == null) {
                    Log.d("login_track", "IMManager.getInstance() to create ");
                    instance = new IMManager();
                    Log.d("login_track", "IMManager.getInstance() to created  " + instance);
                }
            }
        }
        return instance;
    }

    private IMManager() {
        Log.d("login_track", "IMManager create " + this + " " + Thread.currentThread().getId() );

        mImSDKManager = IMSDKManager.getInstance();
        // The SDK is initialised before listeners are added and before any login.
        mImSDKManager.initSDK();
        mImSDKManager.addMessageListener(this);

        mIMRecentManager = IMRecentManager.getInstance();
        mConversationManager = IMConversationManager.getInstance();
        mUserProfileManager = IMUserProfileManager.getInstance();

        mImSDKManager.setOnLoginStatusCallback(this);

        // Handler() binds to the looper of the thread that first calls getInstance, so push token
        // updates run on that thread.
        mThreadHandler = new ThreadHandler();
    }

    /**
     * Whichever comes first, token or login, the token gets applied. Before login it is only
     * stored, and onLoginSuccess sends it.
     */
    public void saveOfflinePushToken(TIMOfflinePushToken token) {
        synchronized (this) {
            mOfflinePushToken = token;
        }

        Message msg = new Message();
        msg.what = HANDLER_ID_SET_PUSH;
        mThreadHandler.sendMessage(msg);
    }

    private void setOfflinePushToken() {
        if (mLoginSuccess) {
            mImSDKManager.setPushToken(mOfflinePushToken);
        }
    }

    /**
     * Each call replaces the callback, so only the latest caller hears the result.
     */
    public void login(int userID, String sign, OnLoginCallback onLoginCallback){
        Log.d("login_track", "login(" + this + "): " + onLoginCallback);

        mOnLoginCallback = onLoginCallback;

        mImSDKManager.login(userID, sign);
    }

    public void loginout(){
        mImSDKManager.logout();
    }

    @Override
    public void onLoginSuccess() {

        Log.d("login_track", "IMManager" + this + ".onLoginSuccess: " + mOnLoginCallback);

        // Everything after login runs only when a callback was given. With a null callback,
        // conversations are not loaded and mLoginSuccess stays false.
        if (mOnLoginCallback != null){
            mOnLoginCallback.onLoginSuccess();

            mConversationManager.initConversationList();

            mUserProfileManager.initUserProfile();
            mIMRecentManager.initRecentList();

            // Shares the lock with saveOfflinePushToken, so a token saved at the same moment is
            // applied either here or by the handler.
            synchronized (this) {
                mLoginSuccess = true;

                if (mOfflinePushToken != null) {
                    mImSDKManager.setPushToken(mOfflinePushToken);
                }
            }
        }

    }

    @Override
    public void onLoginError(int errorCode, String errorMessage) {
        if (mOnLoginCallback != null){
            mOnLoginCallback.onLoginFail(errorCode, errorMessage);
        }
    }

    @Override
    public void onUserSigExpired() {

    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        Log.d(TAG, "onNewMessages: ");
        for (TIMMessage message : list){
            if (message.getElementCount() == 0){

                continue;
            }

            if (message.getConversation().getType() == TIMConversationType.C2C){
                // The sender must be numeric; otherwise parseInt throws NumberFormatException.
                int senderID = Integer.parseInt(message.getSender());
                // The conversation is the chat partner's, also for the user's own message from another device.
                int peerID = Integer.parseInt(message.getConversation().getPeer());

                IMPeerConversation conversation;
                if (mConversationManager.hasPeerConversation(peerID)){
                    conversation = mConversationManager.getConversation(peerID);
                }else {
                    conversation = new IMPeerConversation(mImSDKManager.getConversation(TIMConversationType.C2C, peerID));
                    mConversationManager.addConversation(conversation);
                }

                IMMessage msg = new IMMessage(message, conversation);

                // Type 0 is dropped only after the sender's conversation has already been created
                // and registered.
                if (msg.getMessageType() == 0){
                    continue;
                }

                // 消息，若用户不存在则创建用户,并存储
                IMUserProfile userProfile = IMUserProfileManager.getInstance().getUserProfile(senderID);
                // A profile is created once per sender. Own messages take the account's data;
                // others take the sender's profile.
                if (userProfile == null){
                    userProfile = new IMUserProfile(senderID);
                    if (senderID == AccountManager.getInstance().getUserID()){
                        userProfile.setNickname(AccountManager.getInstance().getNickname());
                        userProfile.setAvatar(AccountManager.getInstance().getAvatar());
                    }
                    else
                    {
                        userProfile.setNickname(message.getSenderProfile().getNickName());
                        userProfile.setAvatar(message.getSenderProfile().getFaceUrl());
                    }

                    IMUserProfileManager.getInstance().addUserProfile(userProfile);
                }

                // Sign messages skip the recent list, the conversation and the sound, but still
                // reach the notification and type 3 steps below.
                if (!msg.isSignMsg()) {

                    // 自己发出的类型 4 消息直接删除
                    if (msg.getMessageType() == IMMessage.VISIT && msg.getTimMessage().isSelf()) {
                        TIMMessageExt msgExt = new TIMMessageExt(msg.getTimMessage());
                        msgExt.remove();
                        continue;
                    }

                    mIMRecentManager.addNewMessage(peerID, msg);
                    conversation.addMewMessage(msg);
                    // 声音
                    SoundEffectManager.getInstance().playMessageNew();
                }

                // Runs only when no activity is counted. The cast assumes a type 1 element is
                // text.
                if (ActivityLifecycleManager.getInstance().getActivitysCount() == 0) {
                    // 后台通知
                    if (msg.getMessageType() == IMMessage.TEXT) {
                        IMNotification.notify(Utils.getRootContext(), msg.getTimMessage().getSenderProfile().getNickName(), ((TIMTextElem) msg.getElement()).getText());
                    } else if (msg.getMessageType() == IMMessage.AUDIO) {
                        IMNotification.notify(Utils.getRootContext(), msg.getTimMessage().getSenderProfile().getNickName(), "[语音]");
                    }
                }

                // Type 3 goes to the video room whether or not it is a sign message.
                if (msg.getMessageType() == IMMessage.CALL) {
                    VideoRoomManager.getInstance().onNewMessage(msg);
                }

            }
        }

        return true;
    }

    @Override
    public void onForceOffline() {

    }

    public interface OnLoginCallback{
        void onLoginSuccess();
        void onLoginFail(int code, String desc);
    }
}
