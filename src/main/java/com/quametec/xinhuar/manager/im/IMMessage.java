/*
 * Wraps one received TIMMessage, reading only its first element to decide a message type (TEXT,
 * AUDIO, CALL or VISIT), a category and a typed payload. Custom elements carry UTF-8 JSON with
 * msgType and data keys: 1 builds voice data, 2 builds hint data and 3 builds call data, while a
 * JSON failure deletes the message from local storage. Text elements give text data, and sound
 * elements give only the AUDIO type with no payload. Cases that match nothing leave the type and
 * category at 0 and the payload null, so callers must check getBaseData before casting it.
 */
package com.quametec.xinhuar.manager.im;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.video.VideoRoomManager;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.message.TIMMessageExt;

public class IMMessage {

    /**
     * Values returned by getMessageType; 0 means no case below matched.
     */
    public final static int TEXT = 1;
    public final static int AUDIO = 2;
    public final static int CALL = 3;
    public final static int VISIT = 4;

    /**
     * Only MESSAGE_CATEGORY_NORMAL is assigned in this class.
     */
    public final static int MESSAGE_CATEGORY_NORMAL = 101;
    public final static int MESSAGE_CATEGORY_CALL = 102;
    public final static int MESSAGE_CATEGORY_ALL = 103;
    public final static int MESSAGE_CATEGORY_NONE = 104;

    private static final String TAG = "IMMessage";

    //取消息分组类型
    private int mMessageCategory;

    private TIMMessage mTimMessage;
    private TIMElem mElement;
    private int senderID;
    private int messageType;

    private IMMessageBaseData mBaseData;

    private IMPeerConversation mPeerConversation;

    /**
     * True only for JOIN_ROOM call messages.
     */
    private boolean isSignMsg;

    public IMMessage(TIMMessage message, IMPeerConversation peerConversation) {
        mTimMessage = message;
        mPeerConversation = peerConversation;
        // Sender ids must be decimal; a non-numeric sender makes parseInt throw out of the
        // constructor.
        senderID = Integer.parseInt(message.getSender());
        mElement = mTimMessage.getElement(0);

        isSignMsg = false;

        //自定义消息（语音、提示、音视频通话）
        if (mElement.getType() == TIMElemType.Custom) {
            TIMCustomElem customElem = (TIMCustomElem) mElement;
            String strData = null;
            try {
                strData = new String(customElem.getData(), "utf-8");
            } catch (Exception e) {
                // If the bytes cannot be decoded, construction ends with no type, category or
                // payload set, and the message is not removed.
                return;
            }
            try {
                JSONObject jsonObject = JSON.parseObject(strData);
                // JSON lacking either key is kept but left untyped.
                if (jsonObject.containsKey("msgType") && jsonObject.containsKey("data")) {
                    // A null or non-numeric msgType throws inside this try, so the message is
                    // removed.
                    int msgType = jsonObject.getInteger("msgType");
                    JSONObject data = jsonObject.getJSONObject("data");

                    if (msgType == 1) {//语音
                        // A voice message missing either key gets no payload and no type.
                        if (data.containsKey("audioPath") && data.containsKey("audioDuration")) {
                            String audioPath = data.getString("audioPath");
                            int audioDuration = data.getInteger("audioDuration");
                            mBaseData = new IMMessageVoiceData(audioDuration, audioPath);

                            messageType = AUDIO;
                            mMessageCategory = MESSAGE_CATEGORY_NORMAL;
                        }
                    } else if (msgType == 2) {//提示
                        String hint = data.getString("hint");
                        mBaseData = new IMMessageHintData(hint);

                        messageType = VISIT;
                        mMessageCategory = MESSAGE_CATEGORY_NORMAL;
                    } else if (msgType == 3) {//音视频通话
                        // Unknown type integers become NONE; getIntValue yields 0 for a missing
                        // key, which also maps to NONE.
                        IMMessageVideoCallData.CallType type = IMMessageVideoCallData.CallType.parseInt(data.getIntValue("type"));
                        int snid = data.getIntValue("snid");
                        int requestId = data.getIntValue("requestId");
                        if (type == IMMessageVideoCallData.CallType.CALLING) {
                            int accountMoney = data.getIntValue("accountMoney");
                            AccountManager.AccountType accountType = AccountManager.AccountType.parseInt(data.getIntValue("accountType"));
                            VideoRoomManager.RoomMode roomMode = VideoRoomManager.RoomMode.parseInt(data.getIntValue("roomMode"));
                            mBaseData = new IMMessageVideoCallingData(type, snid, requestId, accountMoney, accountType, roomMode);
                        } else {
                            mBaseData = new IMMessageVideoCallData(type, snid, requestId);
                        }

                        //send a request to join channel
                        if (type == IMMessageVideoCallData.CallType.JOIN_ROOM) {
                            String channelName = data.getString("channelName");
                            // Replaces the payload built above, so a JOIN_ROOM message ends up
                            // with the channel-name subclass.
                            mBaseData = new IMMessageVideoCallJoinRoomData(type, snid, requestId, channelName);
                            isSignMsg = true;
                        }

                        messageType = CALL;
                        mMessageCategory = MESSAGE_CATEGORY_NORMAL;
                    }
                }
            } catch (Exception e) {
                //解析失败的消息，删除掉
                new TIMMessageExt(mTimMessage).remove();
            }
        } else if (mElement.getType() == TIMElemType.Text) {
            messageType = TEXT;
            mMessageCategory = MESSAGE_CATEGORY_NORMAL;

            mBaseData = new IMMessageTextData(((TIMTextElem) mElement).getText());
        } else if (mElement.getType() == TIMElemType.Sound) {
            messageType = AUDIO;
            mMessageCategory = MESSAGE_CATEGORY_NORMAL;
        } else {
            // Other element types are only logged by ordinal.
            Log.d(TAG, "IMMessage: " + mElement.getType().ordinal());
        }
    }

    public int getSenderID() {
        return senderID;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getMessageCategory() {
        return mMessageCategory;
    }

    public TIMMessage getTimMessage() {
        return mTimMessage;
    }

    public TIMElem getElement() {
        return mElement;
    }

    public IMPeerConversation getPeerConversation() {
        return mPeerConversation;
    }

    public IMMessageBaseData getBaseData() {
        return mBaseData;
    }

    public boolean isSignMsg() {
        return isSignMsg;
    }
}
