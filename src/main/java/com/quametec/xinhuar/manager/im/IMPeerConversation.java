/*
 * Wraps one Tencent IM C2C conversation with a numeric peer and keeps a local, deduplicated copy
 * of its messages for display. The constructor loads one recent displayable message through
 * readLastMessage. After that, readMessage pages older history ten messages at a time, anchored on
 * prevMessage, and addMewMessage appends live messages; both consult mMessageTable so each message
 * id is stored once. Messages of category NONE, and visit messages sent by the current account,
 * are filtered out, and readMessage also deletes them from local storage. The send methods build
 * text or JSON custom elements with offline-push settings that describe the current account, and
 * registered OnMessageCallback listeners are told of refreshes, new messages and unread counts.
 */
package com.quametec.xinhuar.manager.im;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.video.VideoRoomManager;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.imsdk.ext.message.TIMMessageExt;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Vector;

/**
 * 管理Peer会话
 *
 */

public class IMPeerConversation extends Observable {

    private final static String TAG = "IMPeerConversation";

    /**
     * SDK conversation that every send goes through; mConversationExt wraps it for history paging,
     * unread counts and read marks.
     */
    private TIMConversation mConversation;
    /**
     * Newest message known here, returned by getLastMessage. It is set by readLastMessage, and by
     * readMessage when the tail of mMessagesList changes, but addMewMessage does not touch it.
     */
    private IMMessage lastMessage;
    /**
     * Oldest loaded message, used by readMessage as the paging anchor; while it is null the SDK
     * starts from the newest message.
     */
    private IMMessage prevMessage;
    private List<OnMessageCallback> mOnMessageCallbackList;
    /**
     * Messages in display order. readMessage keeps it ascending by timestamp through a sorted
     * insert, while addMewMessage simply appends at the end.
     */
    private Vector<IMMessage> mMessagesList;
    private TIMConversationExt mConversationExt;
    /**
     * Keyed by getMsgUniqueId. Every message in mMessagesList also has an entry here, and both
     * loaders skip any id already present.
     */
    private Map<Long, IMMessage> mMessageTable;  //保存正在使用的Message信息，便于查询
    /**
     * Parsed from the conversation's peer string in the constructor and reused as a string when
     * the conversation is deleted after a hint.
     */
    private int peerID;

    /**
     * Immutable holder of a notification type code; MESSAGE_LIST_UPDATE is the only type defined.
     */
    public static final class Notification {
        public static final int MESSAGE_LIST_UPDATE = 1;

        private int mType;

        public Notification(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }
    }

    /**
     * Returns the live Vector rather than a copy, so callers see later inserts and appends as they
     * happen.
     */
    public List<IMMessage> getmMessagesList() {
        return mMessagesList;
    }

    /**
     * The peer identifier must be a decimal int, or Integer.parseInt throws NumberFormatException
     * before any field is set. The collections are created before readLastMessage runs, which
     * fills them and may ask IMConversationManager to remove this instance while it is still being
     * constructed.
     */
    public IMPeerConversation(TIMConversation conversation) {
        peerID = Integer.parseInt(conversation.getPeer());
        mConversation = conversation;
        mConversationExt = new TIMConversationExt(mConversation);
        mMessagesList = new Vector<>();
        mMessageTable = new HashMap<>();
        mOnMessageCallbackList = new ArrayList<>();

        readLastMessage();
    }

    public void readMessage() {
        // Asks the SDK for up to 10 messages older than prevMessage. onError is empty, so a failed
        // page leaves all state unchanged and fires no callback.
        mConversationExt.getMessage(10, prevMessage == null ? null : prevMessage.getTimMessage(), new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {

                for (TIMMessage message : timMessages) {
                    long UniqueId = message.getMsgUniqueId();
                    // Skips ids already held, which covers overlap with messages stored by
                    // readLastMessage or addMewMessage.
                    if (mMessageTable.containsKey(UniqueId)) continue;
                    IMMessage newMessage = new IMMessage(message, IMPeerConversation.this);
                    // Messages of category NONE, and visit messages sent by the current account,
                    // are deleted from local storage through TIMMessageExt.remove and never reach
                    // the list or the table.
                    if (newMessage.getMessageCategory() == IMMessage.MESSAGE_CATEGORY_NONE) {
                        TIMMessageExt messageExt = new TIMMessageExt(newMessage.getTimMessage());
                        messageExt.remove();
                        continue;
                    } else if (newMessage.getMessageType() == IMMessage.VISIT && newMessage.getSenderID() == AccountManager.getInstance().getUserID()) {
                        TIMMessageExt messageExt = new TIMMessageExt(newMessage.getTimMessage());
                        messageExt.remove();
                        continue;
                    }

                    // The table entry is made before the list insert, so a repeated id later in
                    // the same page is skipped as well.
                    mMessageTable.put(UniqueId, newMessage);

                    // Sorted insert: the new message goes before the first element whose timestamp
                    // is strictly greater, or at the end if there is none. Example: with
                    // timestamps 100, 200, 300, a new 150 lands at index 1, while a new 300 passes
                    // all three and is appended after the existing 300, so ties keep arrival
                    // order.
                    boolean inserted = false;
                    for (int i = 0; i < mMessagesList.size(); i++) {
                        IMMessage msg = mMessagesList.get(i);
                        if (msg.getTimMessage().timestamp() > newMessage.getTimMessage().timestamp()) {
                            mMessagesList.insertElementAt(newMessage, i);
                            inserted = true;
                            break;
                        }
                    }
                    if (!inserted) {
                        mMessagesList.add(newMessage);
                    }

                }

                // Once the page is merged, the tail is the newest message. lastMessage is replaced
                // when it was unset or when its sequence number differs from the tail's.
                if (mMessagesList.size() > 0) {
                    IMMessage message = mMessagesList.get(mMessagesList.size() - 1);
                    if (lastMessage == null) {
                        lastMessage = message;
                    } else {
                        if (lastMessage.getTimMessage().getSeq() != message.getTimMessage().getSeq()) {
                            lastMessage = message;
                        }

                    }
                    // The head is the oldest loaded message, so making it the anchor lets the next
                    // call page further back.
                    prevMessage = mMessagesList.get(0);
                }
                // Fires onMessageRefresh on every successful page, even when every returned
                // message was skipped or deleted.
                dispatchMessageRefresh();
            }
        });
    }

    /**
     * Reads up to 5 recent messages from the SDK synchronously and keeps the first one, in the
     * returned order, that is NORMAL and is not a visit sent by the current account.
     */
    public void readLastMessage() {
        List<TIMMessage> timMessages = mConversationExt.getLastMsgs(5L);
        for (int i=0;i<timMessages.size();i++){
            IMMessage msg = new IMMessage(timMessages.get(i),this);

            // A visit message passes only if someone other than the current account sent it;
            // categories other than NORMAL never pass.
            if (msg.getMessageCategory() == IMMessage.MESSAGE_CATEGORY_NORMAL && (msg.getMessageType() != IMMessage.VISIT || msg.getSenderID() != AccountManager.getInstance().getUserID())) {
                lastMessage = msg;
                prevMessage = lastMessage;
                // The loop stops only after a new message is stored. If the candidate's id is
                // already in mMessageTable, lastMessage and prevMessage are still overwritten and
                // the scan moves on to the next qualifying message.
                if (!mMessageTable.containsKey(msg.getTimMessage().getMsgUniqueId())) {
                    mMessagesList.add(lastMessage);
                    mMessageTable.put(msg.getTimMessage().getMsgUniqueId(), msg);
                    break;
                }
            }
        }
        // If none of the five messages qualifies, this conversation is handed to
        // IMConversationManager for removal, and lastMessage and prevMessage stay null.
        if (lastMessage == null){
            IMConversationManager.getInstance().removeConversation(this);
        }
    }

    //添加一条最新的消息
    public void addMewMessage(IMMessage newMessage) {
        // Appends at the end without readMessage's timestamp sort, so the list stays ordered only
        // if the message is newer than everything already held. Duplicates, category NONE and the
        // current account's own visit messages are dropped silently, without being deleted from
        // storage.
        long UniqueId = newMessage.getTimMessage().getMsgUniqueId();
        if (mMessageTable.containsKey(UniqueId)) return;
        if (newMessage.getMessageCategory() == IMMessage.MESSAGE_CATEGORY_NONE){
            return;
        }else if (newMessage.getMessageType() == IMMessage.VISIT && Integer.parseInt(newMessage.getTimMessage().getSender()) == AccountManager.getInstance().getUserID()){
            return;
        }

        mMessagesList.add(newMessage);
        mMessageTable.put(UniqueId, newMessage);

        // Each listener gets onNewMessage followed by the current unread count.
        if (mOnMessageCallbackList != null) {
            dispatchNewMessage(newMessage);
        }
    }

    /**
     * Sends plain text and uses the same text as the offline-push description.
     */
    public void sendTextMessage(final String text, final SenndMsgCallback callback) {
        TIMMessage message = new TIMMessage();
        TIMTextElem textElem = new TIMTextElem();
        textElem.setText(text);
        message.addElement(textElem);


        //build pushSettings
        TIMMessageOfflinePushSettings pushSettings = new TIMMessageOfflinePushSettings();
        pushSettings.setEnabled(true);
        pushSettings.setDescr(text);

        // The push ext is a UTF-8 JSON object holding the sender's user id, nickname and avatar.
        // If serialization or encoding fails, the stack trace is printed and the message is still
        // sent without an ext.
        JSONObject obj = new JSONObject();
        try {
            obj.put("peerId", AccountManager.getInstance().getUserID());
            obj.put("nickName", AccountManager.getInstance().getNickname());
            obj.put("avatar", AccountManager.getInstance().getAvatar());

            pushSettings.setExt(JSON.toJSON(obj).toString().getBytes("utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Custom notify mode, with the current nickname as the Android notification title.
        TIMMessageOfflinePushSettings.AndroidSettings androidSettings = new TIMMessageOfflinePushSettings.AndroidSettings();
        androidSettings.setNotifyMode(TIMMessageOfflinePushSettings.NotifyMode.Custom);
        androidSettings.setTitle(AccountManager.getInstance().getNickname());
        pushSettings.setAndroidSettings(androidSettings);

        message.setOfflinePushSettings(pushSettings);

        //send
        mConversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                // Send failures reach the caller only through onSendMsgFail, with the SDK error
                // code and text.
                if (callback != null) {
                    callback.onSendMsgFail(i, s);
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                // The sent message is wrapped and added locally only inside this null check, so
                // sending with a null callback leaves mMessagesList and the listeners untouched.
                if (callback != null){
                    IMMessage msg = new IMMessage(timMessage,IMPeerConversation.this);
                    addMewMessage(msg);
                    callback.onSendMsgSuccess();
                }
            }
        });
    }

    /**
     * Sends a custom element whose JSON has msgType 2 and carries the text under data.hint; the
     * text also becomes the push description.
     */
    public void sendHintMessage(String text){
        String jsonStr = "{\"msgType\":2,\"data\":{\"hint\":\"" + text + "\"}}";

        TIMMessage message = new TIMMessage();
        TIMCustomElem customElem = new TIMCustomElem();
        // getBytes with no argument uses the platform default charset, while the push ext is
        // encoded as UTF-8 explicitly.
        customElem.setData(jsonStr.getBytes());
        message.addElement(customElem);

        //build pushSettings
        TIMMessageOfflinePushSettings pushSettings = new TIMMessageOfflinePushSettings();
        pushSettings.setEnabled(true);
        pushSettings.setDescr(text);

        JSONObject obj = new JSONObject();
        try {
            obj.put("peerId", AccountManager.getInstance().getUserID());
            obj.put("nickName", AccountManager.getInstance().getNickname());
            obj.put("avatar", AccountManager.getInstance().getAvatar());

            // Same ext as sendTextMessage; a serialization failure leaves the hint without an ext,
            // but it is still sent.
            pushSettings.setExt(JSON.toJSON(obj).toString().getBytes("utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        TIMMessageOfflinePushSettings.AndroidSettings androidSettings = new TIMMessageOfflinePushSettings.AndroidSettings();
        androidSettings.setNotifyMode(TIMMessageOfflinePushSettings.NotifyMode.Custom);
        androidSettings.setTitle(AccountManager.getInstance().getNickname());
        pushSettings.setAndroidSettings(androidSettings);

        message.setOfflinePushSettings(pushSettings);

        //send
        mConversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                // Once delivered, the hint is removed from local storage and is never added to
                // mMessagesList.
                TIMMessageExt ext = new TIMMessageExt(timMessage);
                ext.remove();

                // If nothing is loaded locally, the whole C2C conversation with peerID and its
                // local messages are deleted, so a hint alone leaves no conversation behind on
                // this device.
                if (mMessagesList.size() == 0){
                    TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C,String.valueOf(peerID));
                }
            }
        });
    }

    /**
     * Sends a msgType 3 video-call message of type CALLING. It carries requestId, snid, the
     * account's coin balance as accountMoney, the account type and the room mode value, and both
     * send outcomes are ignored.
     */
    public void sendVideoRequest(int snid,int requestId, VideoRoomManager.RoomMode roomMode) {
        String jsonStr = "{\"msgType\":3,\"data\":{\"requestId\":" + requestId + ",\"type\":" + IMMessageVideoCallData.CallType.CALLING.getValue() + ",\"snid\":"+snid+",\"accountMoney\":"+ AccountManager.getInstance().getCoin() +",\"accountType\":"+AccountManager.getInstance().getAccountType()+",\"roomMode\":"+roomMode.getValue()+"}}";

        TIMMessage message = new TIMMessage();
        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(jsonStr.getBytes());
        message.addElement(customElem);

        //build pushSettings
        TIMMessageOfflinePushSettings pushSettings = new TIMMessageOfflinePushSettings();
        pushSettings.setEnabled(true);
        // The push description uses one wording for the RANDOM room mode and another for every
        // other mode.
        pushSettings.setDescr(AccountManager.getInstance().getNickname() + (roomMode == VideoRoomManager.RoomMode.RANDOM?"随机匹配与":"主动邀请") +"你视频聊天");

        JSONObject obj = new JSONObject();
        try {
            obj.put("peerId", AccountManager.getInstance().getUserID());
            obj.put("nickName", AccountManager.getInstance().getNickname());
            obj.put("avatar", AccountManager.getInstance().getAvatar());
            // The push ext gets type 3 to match the payload's msgType; unlike sendVideoRejected
            // and the other call replies, it gets no callType.
            obj.put("type",3);

            pushSettings.setExt(JSON.toJSON(obj).toString().getBytes("utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        TIMMessageOfflinePushSettings.AndroidSettings androidSettings = new TIMMessageOfflinePushSettings.AndroidSettings();
        androidSettings.setNotifyMode(TIMMessageOfflinePushSettings.NotifyMode.Custom);
        androidSettings.setTitle(AccountManager.getInstance().getNickname());
        pushSettings.setAndroidSettings(androidSettings);

        message.setOfflinePushSettings(pushSettings);

        //send
        mConversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMMessage timMessage) {

            }
        });
    }

    /**
     * A call reply: a msgType 3 payload with requestId, snid and the REJECTED type, plus a push
     * ext carrying type 3 and callType. Its push text is identical to sendVideoBusy's, so a
     * receiver can tell the two apart only by callType.
     */
    public void sendVideoRejected(int snid, int requestId) {
        String jsonStr = "{\"msgType\":3,\"data\":{\"requestId\":" + requestId + ",\"type\":" + IMMessageVideoCallData.CallType.REJECTED.getValue() +",\"snid\":"+snid+ "}}";
        TIMMessage message = new TIMMessage();
        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(jsonStr.getBytes());
        message.addElement(customElem);

        //build pushSettings
        TIMMessageOfflinePushSettings pushSettings = new TIMMessageOfflinePushSettings();
        pushSettings.setEnabled(true);
        pushSettings.setDescr(AccountManager.getInstance().getNickname() + "正忙，无法接听您的视频邀请");

        JSONObject obj = new JSONObject();
        try {
            obj.put("peerId", AccountManager.getInstance().getUserID());
            obj.put("nickName", AccountManager.getInstance().getNickname());
            obj.put("avatar", AccountManager.getInstance().getAvatar());
            obj.put("type",3);
            obj.put("callType",IMMessageVideoCallData.CallType.REJECTED.getValue());

            pushSettings.setExt(JSON.toJSON(obj).toString().getBytes("utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        TIMMessageOfflinePushSettings.AndroidSettings androidSettings = new TIMMessageOfflinePushSettings.AndroidSettings();
        androidSettings.setNotifyMode(TIMMessageOfflinePushSettings.NotifyMode.Custom);
        androidSettings.setTitle(AccountManager.getInstance().getNickname());
        pushSettings.setAndroidSettings(androidSettings);

        message.setOfflinePushSettings(pushSettings);

        //send
        mConversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMMessage timMessage) {

            }

        });
    }

    /**
     * Identical to sendVideoRejected except that the call type is BUSY, both in the payload and in
     * the push ext.
     */
    public void sendVideoBusy(int snid, int requestId) {
        String jsonStr = "{\"msgType\":3,\"data\":{\"requestId\":" + requestId + ",\"type\":" + IMMessageVideoCallData.CallType.BUSY.getValue() +",\"snid\":"+snid+ "}}";
        TIMMessage message = new TIMMessage();
        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(jsonStr.getBytes());
        message.addElement(customElem);

        //build pushSettings
        TIMMessageOfflinePushSettings pushSettings = new TIMMessageOfflinePushSettings();
        pushSettings.setEnabled(true);
        pushSettings.setDescr(AccountManager.getInstance().getNickname() + "正忙，无法接听您的视频邀请");

        JSONObject obj = new JSONObject();
        try {
            obj.put("peerId", AccountManager.getInstance().getUserID());
            obj.put("nickName", AccountManager.getInstance().getNickname());
            obj.put("avatar", AccountManager.getInstance().getAvatar());
            obj.put("type",3);
            obj.put("callType",IMMessageVideoCallData.CallType.BUSY.getValue());

            pushSettings.setExt(JSON.toJSON(obj).toString().getBytes("utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        TIMMessageOfflinePushSettings.AndroidSettings androidSettings = new TIMMessageOfflinePushSettings.AndroidSettings();
        androidSettings.setNotifyMode(TIMMessageOfflinePushSettings.NotifyMode.Custom);
        androidSettings.setTitle(AccountManager.getInstance().getNickname());
        pushSettings.setAndroidSettings(androidSettings);

        message.setOfflinePushSettings(pushSettings);

        //send
        mConversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMMessage timMessage) {

            }

        });
    }

    /**
     * Call reply with the ACCEPT type; only the type and the push description differ from
     * sendVideoRejected.
     */
    public void sendVideoAccept(int snid,int requestId) {
        String jsonStr = "{\"msgType\":3,\"data\":{\"requestId\":" + requestId + ",\"type\":" + IMMessageVideoCallData.CallType.ACCEPT.getValue() +",\"snid\":"+snid+ "}}";
        TIMMessage message = new TIMMessage();
        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(jsonStr.getBytes());
        message.addElement(customElem);

        //build pushSettings
        TIMMessageOfflinePushSettings pushSettings = new TIMMessageOfflinePushSettings();
        pushSettings.setEnabled(true);
        pushSettings.setDescr(AccountManager.getInstance().getNickname() + "已接听您的视频呼叫");

        JSONObject obj = new JSONObject();
        try {
            obj.put("peerId", AccountManager.getInstance().getUserID());
            obj.put("nickName", AccountManager.getInstance().getNickname());
            obj.put("avatar", AccountManager.getInstance().getAvatar());
            obj.put("type",3);
            obj.put("callType", IMMessageVideoCallData.CallType.ACCEPT.getValue());

            pushSettings.setExt(JSON.toJSON(obj).toString().getBytes("utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        TIMMessageOfflinePushSettings.AndroidSettings androidSettings = new TIMMessageOfflinePushSettings.AndroidSettings();
        androidSettings.setNotifyMode(TIMMessageOfflinePushSettings.NotifyMode.Custom);
        androidSettings.setTitle(AccountManager.getInstance().getNickname());
        pushSettings.setAndroidSettings(androidSettings);

        message.setOfflinePushSettings(pushSettings);

        //send
        mConversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMMessage timMessage) {

            }

        });
    }

    /**
     * Call reply with the ACCEPT_CANCEL type, built the same way as the other call replies; both
     * send outcomes are ignored.
     */
    public void sendVideoAcceptCancel(int snid, int requestId) {
        String jsonStr = "{\"msgType\":3,\"data\":{\"requestId\":" + requestId + ",\"type\":" + IMMessageVideoCallData.CallType.ACCEPT_CANCEL.getValue() +",\"snid\":"+snid+ "}}";
        TIMMessage message = new TIMMessage();
        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(jsonStr.getBytes());
        message.addElement(customElem);

        //build pushSettings
        TIMMessageOfflinePushSettings pushSettings = new TIMMessageOfflinePushSettings();
        pushSettings.setEnabled(true);
        pushSettings.setDescr(AccountManager.getInstance().getNickname()+ "已取消接听");

        JSONObject obj = new JSONObject();
        try {
            obj.put("peerId", AccountManager.getInstance().getUserID());
            obj.put("nickName", AccountManager.getInstance().getNickname());
            obj.put("avatar", AccountManager.getInstance().getAvatar());
            obj.put("type",3);
            obj.put("callType",IMMessageVideoCallData.CallType.ACCEPT_CANCEL.getValue());

            pushSettings.setExt(JSON.toJSON(obj).toString().getBytes("utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        TIMMessageOfflinePushSettings.AndroidSettings androidSettings = new TIMMessageOfflinePushSettings.AndroidSettings();
        androidSettings.setNotifyMode(TIMMessageOfflinePushSettings.NotifyMode.Custom);
        androidSettings.setTitle(AccountManager.getInstance().getNickname());
        pushSettings.setAndroidSettings(androidSettings);

        message.setOfflinePushSettings(pushSettings);

        //send
        mConversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMMessage timMessage) {

            }

        });
    }

    /**
     * Call reply with the HAND_UP type, built the same way as the other call replies; both send
     * outcomes are ignored.
     */
    public void sendVideoHandUp(int snid, int requestId) {
        String jsonStr = "{\"msgType\":3,\"data\":{\"requestId\":" + requestId + ",\"type\":" + IMMessageVideoCallData.CallType.HAND_UP.getValue() +",\"snid\":"+snid+ "}}";
        TIMMessage message = new TIMMessage();
        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(jsonStr.getBytes());
        message.addElement(customElem);

        //build pushSettings
        TIMMessageOfflinePushSettings pushSettings = new TIMMessageOfflinePushSettings();
        pushSettings.setEnabled(true);
        pushSettings.setDescr(AccountManager.getInstance().getNickname()+"挂断，通话结束");

        JSONObject obj = new JSONObject();
        try {
            obj.put("peerId", AccountManager.getInstance().getUserID());
            obj.put("nickName", AccountManager.getInstance().getNickname());
            obj.put("avatar", AccountManager.getInstance().getAvatar());
            obj.put("type",3);
            obj.put("callType",IMMessageVideoCallData.CallType.HAND_UP.getValue());

            pushSettings.setExt(JSON.toJSON(obj).toString().getBytes("utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        TIMMessageOfflinePushSettings.AndroidSettings androidSettings = new TIMMessageOfflinePushSettings.AndroidSettings();
        androidSettings.setNotifyMode(TIMMessageOfflinePushSettings.NotifyMode.Custom);
        androidSettings.setTitle(AccountManager.getInstance().getNickname());
        pushSettings.setAndroidSettings(androidSettings);

        message.setOfflinePushSettings(pushSettings);

        //send
        mConversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMMessage timMessage) {

            }

        });
    }

    /**
     * Adds the channel name as a quoted string to a msgType 3 JOIN_ROOM payload and sends it
     * through sendOnlineMessage with no push settings. A failure is only logged, and nothing is
     * stored in mMessagesList.
     */
    public void sendVideoJoinRoom(int snid,String channelName, int requestId){
        String jsonStr = "{\"msgType\":3,\"data\":{\"requestId\":" + requestId + ",\"type\":" + IMMessageVideoCallData.CallType.JOIN_ROOM.getValue() +",\"snid\":"+snid+ ",\"channelName\":\""+channelName+"\"}}";
        TIMMessage message = new TIMMessage();
        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(jsonStr.getBytes());
        message.addElement(customElem);

        mConversation.sendOnlineMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                //消息发送失败
                Log.e(TAG, "sendOnlineMessage.onError: " + s);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {

            }

        });
    }

    /**
     * Narrows the SDK's long unread count to int.
     */
    public int getUnreadMsgCount() {
        return (int) mConversationExt.getUnreadMessageNum();
    }

    public IMMessage getLastMessage() {
        return lastMessage;
    }

    /**
     * Only messages held in mMessageTable can be marked, and unknown ids are just logged. On
     * success every listener receives the refreshed unread count, while errors are dropped.
     */
    public void maskMessageRead(long messageID) {
        if (mMessageTable.containsKey(messageID)) {
            mConversationExt.setReadMessage(mMessageTable.get(messageID).getTimMessage(), new TIMCallBack() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSuccess() {
                    dispatchUnreadMessageCount();
                }

            });
        } else {
            Log.d(TAG, "maskMessageRead: messageID:" + messageID + " cont find in mMessageTable");
        }
    }

    /**
     * contains compares with equals, so the same listener is never registered twice, and removal
     * likewise matches by equals.
     */
    public void addOnMessageCallback(OnMessageCallback callback) {
        if (!mOnMessageCallbackList.contains(callback)) {
            mOnMessageCallbackList.add(callback);
        }
    }

    public void removeOnMessageCallback(OnMessageCallback callback) {
        if (mOnMessageCallbackList.contains(callback)) {
            mOnMessageCallbackList.remove(callback);
        }
    }

    /**
     * Listeners must not register or unregister from inside these dispatch loops, since changing
     * an ArrayList during for-each iteration throws ConcurrentModificationException.
     */
    private void dispatchMessageRefresh(){
        for (OnMessageCallback callback : mOnMessageCallbackList) {
            callback.onMessageRefresh();
        }
    }

    /**
     * The unread count is fetched again for each listener, after its onNewMessage returns.
     */
    private void dispatchNewMessage(IMMessage message) {
        for (OnMessageCallback callback : mOnMessageCallbackList) {
            callback.onNewMessage(message);
            callback.onUnreadMessageCount(getUnreadMsgCount());
        }
    }

    private void dispatchUnreadMessageCount() {
        for (OnMessageCallback callback : mOnMessageCallbackList) {
            callback.onUnreadMessageCount(getUnreadMsgCount());
        }

    }

    private void dispatchOnlineMessage(IMMessage message){

    }

    public int getPeerID() {
        return peerID;
    }

    /**
     * onMessageRefresh follows each successful readMessage page, onNewMessage follows each message
     * accepted by addMewMessage, and onUnreadMessageCount follows new messages and successful read
     * marks.
     */
    public interface OnMessageCallback {
        void onMessageRefresh();

        void onNewMessage(IMMessage message);

        void onUnreadMessageCount(int count);
    }

    /**
     * Per-send outcome for sendTextMessage; on failure it receives the SDK's error code and text.
     */
    public interface SenndMsgCallback{
        void onSendMsgSuccess();
        void onSendMsgFail(int i,String s);
    }
}
