/*
 * Feeds a one-to-one chat list: the adapter pulls an IMPeerConversation's messages into a
 * time-ordered row list and renders each row with a holder chosen by its MessageDataType.
 * setPeerId must run first. It picks or creates the conversation, loads its messages through
 * insertMessage, and registers the adapter for onNewMessage and onMessageRefresh callbacks, which
 * feed the same insertMessage path. insertMessage drops duplicates by unique message id, keeps row
 * 0 as the safety hint, and inserts date header rows where neighbouring messages are more than
 * AppConfig.CHAT_TIME_DATE_INTERVAL apart. Message holders share ViewMessageBaseHolder, which
 * picks the sent or received side by sender id and loads avatars; avatar taps pass back through
 * the adapter to an outside OnUserAvatarClickCallback.
 */
package com.quametec.xinhuar.apapter;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.config.AppConfig;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.im.IMConversationManager;
import com.quametec.xinhuar.manager.im.IMMessage;
import com.quametec.xinhuar.manager.im.IMMessageHintData;
import com.quametec.xinhuar.manager.im.IMMessageTextData;
import com.quametec.xinhuar.manager.im.IMMessageVideoCallData;
import com.quametec.xinhuar.manager.im.IMMessageVoiceData;
import com.quametec.xinhuar.manager.im.IMPeerConversation;
import com.quametec.xinhuar.manager.im.IMUserProfile;
import com.quametec.xinhuar.manager.im.IMUserProfileManager;
import com.quametec.xinhuar.utils.CalendarUtils;
import com.quametec.xinhuar.utils.MediaUtil;
import com.quametec.xinhuar.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implements OnMessageCallback so the conversation can push new and reloaded messages. Both of
 * those paths go through insertMessage, which updates mMessageBaseList and fires the matching
 * notifyItem calls in the same step, so the rows RecyclerView knows about stay in step with the
 * list.
 */
public class Chat2UserRecyclerAdapter extends RecyclerView.Adapter<Chat2UserRecyclerAdapter.ViewBaseHolder> implements IMPeerConversation.OnMessageCallback {

    private static final String TAG = "Chat2UserRecyclerAdapte";
    /**
     * Rows in display order. Index 0 holds the SAFE_HINT row added by the constructor, and
     * insertMessage scans and anchors from index 1, so that row stays first. Every other row is
     * either a DATE header or a message row.
     */
    private Vector<MessageBase> mMessageBaseList = new Vector<>();
    private IMPeerConversation mPeerConversation;
    /**
     * Every message ever passed to insertMessage, keyed by TIM unique id, including messages of
     * unsupported type. A key that is already present makes insertMessage return early, so the
     * full reloads in onMessageRefresh never add the same row twice.
     */
    private Map<Long, IMMessage> mMessageTable = new HashMap<>();
    private int mUserId;
    /**
     * Captured in onAttachedToRecyclerView and null until then, which is why every
     * scroll-to-bottom call checks it first.
     */
    private RecyclerView mRecyclerView;
    /**
     * Set by toRefresh and cleared by the next onMessageRefresh, which takes the callback branch.
     */
    private boolean mIsRefreshing;
    /**
     * Set through setOnRefreshCallback. When it is null, the end of a toRefresh cycle only clears
     * the flag.
     */
    private Chat2UserRecyclerAdapter.OnRefreshCallback mOnRefreshCallback;

    /**
     * Outer avatar listener; message holders reach it through onChatUserAvatarClick.
     */
    private OnUserAvatarClickCallback mOnUserAvatarClickCallback;

    /**
     * Row kinds. getItemViewType returns the ordinal, so onCreateViewHolder and onBindViewHolder
     * must branch on the same constant for a given row. insertMessage returns on NONE, so no NONE
     * row ever enters the list.
     */
    private enum MessageDataType {
        NONE,
        SAFE_HINT,
        DATE,
        MESSAGE,
        TEXT,
        AUDIO,
        VIDEO,
        VISIT_HINT,
        ;
    }

    /**
     * Fired from onMessageRefresh only on the refresh that toRefresh started.
     */
    public interface OnRefreshCallback {
        void onRefreshed();
    }


    /**
     * Tagged row. mData is a Long timestamp for DATE, the IMMessage for TEXT, AUDIO, VIDEO and
     * VISIT_HINT, and null for SAFE_HINT. onBindViewHolder, onMessageRefresh and insertMessage
     * cast mData according to mType.
     */
    private class MessageBase {
        private MessageDataType mType;
        private Object mData;

        public MessageBase(MessageDataType type, Object data) {
            mType = type;
            mData = data;
        }

        public MessageDataType getType() {
            return mType;
        }

        public Object getData() {
            return mData;
        }
    }

    /**
     * Seeds the list with the safety hint so that it is row 0 before any message arrives.
     */
    public Chat2UserRecyclerAdapter() {
        mMessageBaseList.add(new MessageBase(MessageDataType.SAFE_HINT, null));
    }

    /**
     * Must be called before the adapter is detached, refreshed or sent callbacks, since those
     * paths dereference mPeerConversation. It reuses the manager's conversation for the id or
     * creates one, copies that conversation's current messages in through insertMessage, jumps to
     * the last row and subscribes for callbacks. With fewer than 10 messages in the list (for
     * example 3) it also calls readMessage on the conversation; with 10 or more it does not.
     */
    public void setPeerId(int id) {
        mUserId = id;
        mPeerConversation = null;
        if (IMConversationManager.getInstance().hasPeerConversation(id)) {
            mPeerConversation = IMConversationManager.getInstance().getConversation(id);
        } else {
            mPeerConversation = IMConversationManager.getInstance().createConversation(id);
        }
        List<IMMessage> list = mPeerConversation.getmMessagesList();
        for (IMMessage message : list) {
            insertMessage(message);
        }
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(mMessageBaseList.size() - 1);
        }
        // 添加消息回调监控
        mPeerConversation.addOnMessageCallback(this);
        if (list.size() < 10)
            mPeerConversation.readMessage();
    }

    /**
     * Keeps the last row in view when the keyboard resizes the list. The target index is size
     * minus one, which is 0 for an empty chat because the hint row is always there.
     */
    public void onKeyboardChange() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(mMessageBaseList.size() - 1);
        }
    }

    /**
     * Inflates the layout for the ordinal that getItemViewType returned. Message holders get this
     * adapter as their avatar callback target; the safety and date holders have no avatar. VIDEO
     * rows reuse the text layout and fill its content text views. An ordinal with no branch here,
     * such as NONE, yields null.
     */
    @Override
    public ViewBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == MessageDataType.TEXT.ordinal()) {
            Chat2UserRecyclerAdapter.ViewNormalHolder holder = new Chat2UserRecyclerAdapter.ViewNormalHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_2_user_message_item_normal_layout, parent, false));
            holder.setOnUserAvatarClickCallback(this);
            return holder;
        } else if (viewType == MessageDataType.AUDIO.ordinal()) { // 语音消息
            Chat2UserRecyclerAdapter.ViewNormalAudioHolder holder = new Chat2UserRecyclerAdapter.ViewNormalAudioHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_2_user_message_item_voice_layout, parent, false));
            holder.setOnUserAvatarClickCallback(this);
            return holder;
        } else if (viewType == MessageDataType.SAFE_HINT.ordinal()) {
            return new Chat2UserRecyclerAdapter.ViewSafeHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_2_user_message_item_safe_layout, parent, false));
        } else if (viewType == MessageDataType.DATE.ordinal()) {
            return new Chat2UserRecyclerAdapter.ViewDateHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_2_user_message_item_date_layout, parent, false));
        } else if (viewType == MessageDataType.VISIT_HINT.ordinal()) {
            Chat2UserRecyclerAdapter.ViewNormalVisitHintHolder holder = new Chat2UserRecyclerAdapter.ViewNormalVisitHintHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_2_user_message_item_hint_layout, parent, false));
            holder.setOnUserAvatarClickCallback(this);
            return holder;
        } else if (viewType == MessageDataType.VIDEO.ordinal()) {
            Chat2UserRecyclerAdapter.ViewNormalVideoCallHolder holder = new Chat2UserRecyclerAdapter.ViewNormalVideoCallHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_2_user_message_item_normal_layout, parent, false));
            holder.setOnUserAvatarClickCallback(this);
            return holder;
        }
        return null;
    }

    /**
     * Casts the holder according to the row's type. The cast matches because the holder was
     * created for getItemViewType at the same position. The avatar callback is set again on every
     * bind because onRecycled, which also runs on window detach, clears it.
     */
    @Override
    public void onBindViewHolder(ViewBaseHolder holder, int position) {
        MessageBase base = mMessageBaseList.get(position);
        if (base.getType() == MessageDataType.SAFE_HINT) {
            // The safety hint row shows only its layout; there is nothing to bind.
        } else if (base.getType() == MessageDataType.DATE) {
            Chat2UserRecyclerAdapter.ViewDateHolder viewDateHolder = (Chat2UserRecyclerAdapter.ViewDateHolder) holder;
            viewDateHolder.setTime((Long) base.getData());
        } else if (base.getType() == MessageDataType.TEXT) {
            Chat2UserRecyclerAdapter.ViewNormalHolder viewNormalHolder = (Chat2UserRecyclerAdapter.ViewNormalHolder) holder;
            viewNormalHolder.setMessage((IMMessage) base.getData());
            viewNormalHolder.setOnUserAvatarClickCallback(this);
        } else if (base.getType() == MessageDataType.AUDIO) {
            Chat2UserRecyclerAdapter.ViewNormalAudioHolder viewNormalAudioHolder = (Chat2UserRecyclerAdapter.ViewNormalAudioHolder) holder;
            viewNormalAudioHolder.setMessage((IMMessage) base.getData());
            viewNormalAudioHolder.setOnUserAvatarClickCallback(this);
        } else if (base.getType() == MessageDataType.VISIT_HINT) {
            Chat2UserRecyclerAdapter.ViewNormalVisitHintHolder visitHintHolder = (Chat2UserRecyclerAdapter.ViewNormalVisitHintHolder) holder;
            visitHintHolder.setMessage((IMMessage) base.getData());
            visitHintHolder.setOnUserAvatarClickCallback(this);
        } else if (base.getType() == MessageDataType.VIDEO) {
            Chat2UserRecyclerAdapter.ViewNormalVideoCallHolder videoCallHolder = (Chat2UserRecyclerAdapter.ViewNormalVideoCallHolder) holder;
            videoCallHolder.setMessage((IMMessage) base.getData());
            videoCallHolder.setOnUserAvatarClickCallback(this);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the hint and date header rows as well as messages, so it is never below 1.
        return mMessageBaseList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the enum ordinal as the view type id. Adding or reordering MessageDataType
        // constants shifts the ids that onCreateViewHolder compares against by the same amount, so
        // the two stay consistent.
        return mMessageBaseList.get(position).getType().ordinal();
    }

    @Override
    public void onViewRecycled(ViewBaseHolder holder) {
        // Lets the holder drop its profile listener, and any audio it started, before RecyclerView
        // reuses it for another row.
        holder.onRecycled();
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewBaseHolder holder) {
        // Detaching from the window runs the same cleanup as recycling, so a voice row scrolled
        // off screen stops the playback it started and ends its animation.
        holder.onRecycled();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Remembers the list for later scrolls and starts at the last row, so messages that
        // setPeerId loaded before attaching are shown from the bottom.
        mRecyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView.scrollToPosition(mMessageBaseList.size() - 1);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Unsubscribes from the conversation so it stops calling into this adapter.
        // mPeerConversation must already be set by setPeerId at this point.
        mPeerConversation.removeOnMessageCallback(this);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Common holder type so the adapter can call onRecycled on any row; the base version has
     * nothing to release.
     */
    public class ViewBaseHolder extends RecyclerView.ViewHolder {

        public ViewBaseHolder(View itemView) {
            super(itemView);
        }

        public void onRecycled() {
        }
    }

    public class ViewSafeHolder extends ViewBaseHolder {

        public ViewSafeHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header row for a DATE entry. setTime receives the Long timestamp stored in the row and
     * formats it through CalendarUtils.calculateTimeFormat.
     */
    public class ViewDateHolder extends ViewBaseHolder {
        private TextView mTextView;

        public ViewDateHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.chat_2_user_message_item_date_layout_date_txt);
        }

        public void setTime(long time) {
            mTextView.setText(CalendarUtils.calculateTimeFormat(time));
        }
    }

    /* 提示消息 */
    public class ViewNormalVisitHintHolder extends ViewMessageBaseHolder {
        private TextView mReceiveMsgTxt;
        private TextView mSendMsgTxt;
        private IMMessageHintData imMessageHintData;

        public ViewNormalVisitHintHolder(View itemView) {
            super(itemView);
            mReceiveMsgTxt = itemView.findViewById(R.id.chat_2_user_message_item_receive_visit_hint_txt);
            mSendMsgTxt = itemView.findViewById(R.id.chat_2_user_message_item_send_visit_hint_txt);
        }

        @Override
        protected void setMessageIsSend() {
            super.setMessageIsSend();
            mSendMsgTxt.setText(imMessageHintData.getHint());
        }

        @Override
        protected void setMessageIsRecv() {
            super.setMessageIsRecv();
            mReceiveMsgTxt.setText(imMessageHintData.getHint());
        }

        @Override
        public void setMessage(IMMessage imMessage) {
            imMessageHintData = (IMMessageHintData) imMessage.getBaseData();
            super.setMessage(imMessage);
        }
    }

    /* 视频通话  */
    public class ViewNormalVideoCallHolder extends ViewMessageBaseHolder {
        private TextView mReceiveMsgTxt;
        private TextView mSendMsgTxt;
        private IMMessageVideoCallData imMessageVideoCallData;

        /**
         * Looks up the same content text views as the text holder, because onCreateViewHolder
         * inflates the text layout for VIDEO rows.
         */
        public ViewNormalVideoCallHolder(View itemView) {
            super(itemView);
            mReceiveMsgTxt = itemView.findViewById(R.id.chat_2_user_message_item_receive_content_txt);
            mSendMsgTxt = itemView.findViewById(R.id.chat_2_user_message_item_send_content_txt);
        }

        @Override
        protected void setMessageIsSend() {
            super.setMessageIsSend();
            if (imMessageVideoCallData.getCallType() == IMMessageVideoCallData.CallType.CALLING) {
                mSendMsgTxt.setText("正在发起视频通话邀请");
            } else if (imMessageVideoCallData.getCallType() == IMMessageVideoCallData.CallType.ACCEPT) {
                mSendMsgTxt.setText("您已接受视频通话邀请");
            } else if (imMessageVideoCallData.getCallType() == IMMessageVideoCallData.CallType.REJECTED) {
                mSendMsgTxt.setText("您已拒绝视频通话邀请");
            } else if (imMessageVideoCallData.getCallType() == IMMessageVideoCallData.CallType.HAND_UP) {
                mSendMsgTxt.setText("您已挂断视频通话");
            } else if (imMessageVideoCallData.getCallType() == IMMessageVideoCallData.CallType.BUSY) {
                mSendMsgTxt.setText("我在忙哦，无法接听您的视频通话，稍后记得打给我呦");
            }
            if ((AccountManager.getInstance().getAccountType() & AccountManager.AccountType.ANCHOR.getValue()) == 0) { // 男士
                mSendMsgTxt.setBackgroundResource(R.drawable.friend_chitchat_send_male_bg);
            } else {
                mSendMsgTxt.setBackgroundResource(R.drawable.friend_chitchat_send_female_bg);
            }
        }

        @Override
        protected void setMessageIsRecv() {
            super.setMessageIsRecv();
            if (imMessageVideoCallData.getCallType() == IMMessageVideoCallData.CallType.CALLING) {
                mReceiveMsgTxt.setText("正在发起视频通话邀请");
            } else if (imMessageVideoCallData.getCallType() == IMMessageVideoCallData.CallType.ACCEPT) {
                mReceiveMsgTxt.setText("接受视频通话邀请");
            } else if (imMessageVideoCallData.getCallType() == IMMessageVideoCallData.CallType.REJECTED) {
                mReceiveMsgTxt.setText("拒绝视频通话邀请");
            } else if (imMessageVideoCallData.getCallType() == IMMessageVideoCallData.CallType.HAND_UP) {
                mReceiveMsgTxt.setText("已挂断视频通话");
            } else if (imMessageVideoCallData.getCallType() == IMMessageVideoCallData.CallType.BUSY) {
                mReceiveMsgTxt.setText("我在忙哦，无法接听您的视频通话，稍后记得打给我呦");
            }
            if ((AccountManager.getInstance().getAccountType() & AccountManager.AccountType.ANCHOR.getValue()) == 0) { // 男士
                mReceiveMsgTxt.setBackgroundResource(R.drawable.friend_chitchat_receive_female_bg);
            } else {
                mReceiveMsgTxt.setBackgroundResource(R.drawable.friend_chitchat_receive_male_bg);
            }
        }

        @Override
        public void setMessage(IMMessage imMessage) {
            // The payload must be stored before super.setMessage runs, since the side-specific
            // methods above read the call type.
            imMessageVideoCallData = (IMMessageVideoCallData) imMessage.getBaseData();
            super.setMessage(imMessage);
        }
    }

    /* 音频消息 */
    public class ViewNormalAudioHolder extends ViewMessageBaseHolder implements MediaUtil.MediaListener {
        private View mReceiveMsgLayout;
        private ImageView mReceiveAniImage;
        private TextView mReceiveTimeTxt;
        private View mSendMsgLayout;
        private ImageView mSendAniImage;
        private TextView mSendTimeTxt;
        private IMMessageVoiceData imMessageVoiceData;
        /**
         * Frame animators, each created on the first tap of its side and reused for later plays in
         * this holder.
         */
        private ValueAnimator sendAni;
        private ValueAnimator receiveAni;
        /**
         * Set when this row starts playback. onRecycled uses it to stop the shared player only
         * when this row started it, and onMediaPlayerStop uses it to decide whether to end the
         * animations.
         */
        private boolean mPlaying;

        public ViewNormalAudioHolder(View itemView) {
            super(itemView);
            mReceiveMsgLayout = itemView.findViewById(R.id.chat_2_user_message_item_receive_msg_layout);
            mSendMsgLayout = itemView.findViewById(R.id.chat_2_user_message_item_send_msg_layout);
            mReceiveTimeTxt = itemView.findViewById(R.id.chat_2_user_message_item_receive_msg_time);
            mReceiveAniImage = itemView.findViewById(R.id.chat_2_user_message_item_receive_msg_ani_image);
            mSendTimeTxt = itemView.findViewById(R.id.chat_2_user_message_item_send_msg_time);
            mSendAniImage = itemView.findViewById(R.id.chat_2_user_message_item_send_msg_ani_image);
            // Tapping either bubble plays the file at the voice data's path through the shared
            // MediaUtil player and registers this holder, so onMediaPlayerStop can end the
            // animation. imMessageVoiceData must have been set by a bind before the tap.
            mSendMsgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaUtil.getInstance().play(imMessageVoiceData.getPath());
                    mPlaying = true;
                    MediaUtil.getInstance().addEventListener(ViewNormalAudioHolder.this);
                    playSendAni();
                }
            });
            mReceiveMsgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaUtil.getInstance().play(imMessageVoiceData.getPath());
                    mPlaying = true;
                    MediaUtil.getInstance().addEventListener(ViewNormalAudioHolder.this);
                    playReceiveAni();
                }
            });
        }

        @Override
        public void setMessage(IMMessage imMessage) {
            // Stored before super.setMessage because the send and receive setters read the
            // duration to size the bubble.
            imMessageVoiceData = (IMMessageVoiceData) imMessage.getBaseData();
            super.setMessage(imMessage);
        }

        /**
         * Cycles through the integer values 1 to 3 once a second, swapping the three right-facing
         * voice frames. The animator repeats until onMediaPlayerStop ends it.
         */
        private void playSendAni() {
            if (sendAni == null) {
                sendAni = ValueAnimator.ofInt(1, 3);
                sendAni.setDuration(1000);
                sendAni.setRepeatMode(ValueAnimator.RESTART);
                sendAni.setRepeatCount(ValueAnimator.INFINITE);
                sendAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if ((int) animation.getAnimatedValue() == 1) {
                            mSendAniImage.setImageResource(R.drawable.voice_right_1);
                        } else if ((int) animation.getAnimatedValue() == 2) {
                            mSendAniImage.setImageResource(R.drawable.voice_right_2);
                        } else if ((int) animation.getAnimatedValue() == 3) {
                            mSendAniImage.setImageResource(R.drawable.voice_right_3);
                        }
                    }
                });
            }
            sendAni.start();
        }

        /**
         * Mirror of playSendAni for the receive bubble, using the left-facing frames and its own
         * animator, so the two sides animate independently.
         */
        private void playReceiveAni() {
            if (receiveAni == null) {
                receiveAni = ValueAnimator.ofInt(1, 3);
                receiveAni.setDuration(1000);
                receiveAni.setRepeatMode(ValueAnimator.RESTART);
                receiveAni.setRepeatCount(ValueAnimator.INFINITE);
                receiveAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if ((int) animation.getAnimatedValue() == 1) {
                            mReceiveAniImage.setImageResource(R.drawable.voice_left_1);
                        } else if ((int) animation.getAnimatedValue() == 2) {
                            mReceiveAniImage.setImageResource(R.drawable.voice_left_2);
                        } else if ((int) animation.getAnimatedValue() == 3) {
                            mReceiveAniImage.setImageResource(R.drawable.voice_left_3);
                        }
                    }
                });
            }
            receiveAni.start();
        }

        @Override
        protected void setMessageIsSend() {
            super.setMessageIsSend();
            mSendTimeTxt.setText(String.valueOf(imMessageVoiceData.getDuration()) + "秒");
            // Bubble width grows with the clip: 20 percent of the screen width plus 50 percent
            // scaled by duration over 30. On a 1080 pixel screen a 15 second clip gives 216 + 540
            // × 0.5 = 486, a 30 second clip gives 756, and a 0 second clip gives 216.
            mSendMsgLayout.getLayoutParams().width = (int)(Utils.getScreenWidth() * 0.2f + Utils.getScreenWidth() * 0.5f * (imMessageVoiceData.getDuration() / 30f));
            if ((AccountManager.getInstance().getAccountType() & AccountManager.AccountType.ANCHOR.getValue()) == 0) { // 男士
                mSendMsgLayout.setBackgroundResource(R.drawable.friend_chitchat_send_male_bg);
            } else {
                mSendMsgLayout.setBackgroundResource(R.drawable.friend_chitchat_send_female_bg);
            }
        }

        @Override
        protected void setMessageIsRecv() {
            super.setMessageIsRecv();
            mReceiveTimeTxt.setText(String.valueOf(imMessageVoiceData.getDuration()) + "秒");
            // Same width formula as the send side, so clips of equal length give equally wide
            // bubbles on both sides.
            mReceiveMsgLayout.getLayoutParams().width = (int)(Utils.getScreenWidth() * 0.2f + Utils.getScreenWidth() * 0.5f * (imMessageVoiceData.getDuration() / 30f));
            if ((AccountManager.getInstance().getAccountType() & AccountManager.AccountType.ANCHOR.getValue()) == 0) { // 男士
                mReceiveMsgLayout.setBackgroundResource(R.drawable.friend_chitchat_receive_female_bg);
            } else {
                mReceiveMsgLayout.setBackgroundResource(R.drawable.friend_chitchat_receive_male_bg);
            }
        }

        @Override
        public void onMediaPlayerStop() {
            if (mPlaying) {
                if (receiveAni != null && receiveAni.isStarted()) {
                    receiveAni.end();
                }
                if (sendAni != null && sendAni.isStarted()) {
                    sendAni.end();
                }
                MediaUtil.getInstance().removeEventListener(this);
            }
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
            if (mPlaying) {
                MediaUtil.getInstance().stop();
            }
            onMediaPlayerStop();
        }
    }

    /* 文本消息 */
    public class ViewNormalHolder extends ViewMessageBaseHolder {
        private TextView mReceiveMsgTxt;
        private TextView mSendMsgTxt;
        private IMMessageTextData imMessageTextData;

        /**
         * Text rows. The layout holds both content text views, and the base class shows only one
         * side, so each bind fills just the visible one.
         */
        public ViewNormalHolder(View itemView) {
            super(itemView);
            mReceiveMsgTxt = itemView.findViewById(R.id.chat_2_user_message_item_receive_content_txt);
            mSendMsgTxt = itemView.findViewById(R.id.chat_2_user_message_item_send_content_txt);
        }

        @Override
        protected void setMessageIsSend() {
            super.setMessageIsSend();
            mSendMsgTxt.setText(imMessageTextData.getText());
            if ((AccountManager.getInstance().getAccountType() & AccountManager.AccountType.ANCHOR.getValue()) == 0) { // 男士
                mSendMsgTxt.setBackgroundResource(R.drawable.friend_chitchat_send_male_bg);
            } else {
                mSendMsgTxt.setBackgroundResource(R.drawable.friend_chitchat_send_female_bg);
            }
        }

        @Override
        protected void setMessageIsRecv() {
            super.setMessageIsRecv();
            mReceiveMsgTxt.setText(imMessageTextData.getText());
            if ((AccountManager.getInstance().getAccountType() & AccountManager.AccountType.ANCHOR.getValue()) == 0) { // 男士
                mReceiveMsgTxt.setBackgroundResource(R.drawable.friend_chitchat_receive_female_bg);
            } else {
                mReceiveMsgTxt.setBackgroundResource(R.drawable.friend_chitchat_receive_male_bg);
            }
        }

        @Override
        public void setMessage(IMMessage imMessage) {
            // Must come before super.setMessage, which calls the setters above that read
            // imMessageTextData.
            imMessageTextData = (IMMessageTextData) imMessage.getBaseData();
            super.setMessage(imMessage);
        }
    }

    /* 消息基类 */
    public abstract class ViewMessageBaseHolder extends ViewBaseHolder implements IMUserProfileManager.OnUserProfileListener {
        protected View mReceiveLayout;
        protected View mSenderLayout;
        protected ImageView mReceiveIconImageView;
        protected ImageView mSendIconImageView;
        protected IMMessage mMessage;
        /**
         * Despite its name, this field holds the adapter itself. A tap on the receive avatar
         * forwards senderId through it to onChatUserAvatarClick. It is null between onRecycled and
         * the next bind, and a tap in that window does nothing.
         */
        protected Chat2UserRecyclerAdapter mOnUserAvatarClickCallback;
        /**
         * Parsed from the TIM sender string on each setMessage. It is compared with the user's own
         * ID to choose the side, and with incoming profile updates to filter them.
         */
        protected int senderId;

        public ViewMessageBaseHolder(View itemView) {
            super(itemView);
            mReceiveLayout = itemView.findViewById(R.id.chat_2_user_message_item_receive_layout);
            mSenderLayout = itemView.findViewById(R.id.chat_2_user_message_item_send_layout);
            mReceiveIconImageView = itemView.findViewById(R.id.chat_2_user_message_item_receive_user_icon_image);
            mSendIconImageView = itemView.findViewById(R.id.chat_2_user_message_item_send_user_icon_image);
            // Only the peer's avatar reacts to taps; the user's own avatar has no listener.
            mReceiveIconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ViewMessageBaseHolder.this.mOnUserAvatarClickCallback != null){
                        ViewMessageBaseHolder.this.mOnUserAvatarClickCallback.onChatUserAvatarClick(senderId);
                    }
                }
            });
        }

        public void setOnUserAvatarClickCallback(Chat2UserRecyclerAdapter chat2UserRecyclerAdapter) {
            mOnUserAvatarClickCallback = chat2UserRecyclerAdapter;
        }

        @Override
        public void onUserProfileChange(int userId) {
            if (userId == senderId) {
                IMUserProfile profile = IMUserProfileManager.getInstance().getUserProfile(userId);
                if (mReceiveLayout.getVisibility() == View.VISIBLE) {
                    try {
                        // Clearing first cancels any request still loading an older image into
                        // this reused view.
                        Glide.with(itemView).clear(mReceiveIconImageView);
                        if (profile.getAvatar() != null && !profile.getAvatar().equals("")) {
                            Glide.with(itemView).load(profile.getAvatar()).into(mReceiveIconImageView);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "onUserProfileChange: " + e);
                    }
                }
            }
        }

        /**
         * Shows the sent side and loads the account's own avatar, clearing first so a reused view
         * does not keep another row's image.
         */
        protected void setMessageIsSend() {
            mReceiveLayout.setVisibility(View.GONE);
            mSenderLayout.setVisibility(View.VISIBLE);
            Glide.with(itemView).clear(mSendIconImageView);
            Glide.with(itemView).load(AccountManager.getInstance().getAvatar()).into(mSendIconImageView);
        }

        protected void setMessageIsRecv() {
            // Uses the cached profile when it already has an avatar URL. Otherwise it subscribes,
            // so onUserProfileChange can fill the image once the profile arrives.
            IMUserProfile userProfile = IMUserProfileManager.getInstance().getUserProfile(senderId);
            if (userProfile != null && userProfile.getAvatar() != null && !userProfile.getAvatar().equals("")) {
                Glide.with(itemView).clear(mReceiveIconImageView);
                Glide.with(itemView).load(userProfile.getAvatar()).into(mReceiveIconImageView);
            } else {
                IMUserProfileManager.getInstance().addOnUserProfileListener(this);
            }

            mReceiveLayout.setVisibility(View.VISIBLE);
            mSenderLayout.setVisibility(View.GONE);
        }

        public void setMessage(IMMessage message) {
            // Drops the profile subscription left from an earlier message before rebinding;
            // without this, a reused holder could keep reacting to its previous sender.
            if (mMessage != null) IMUserProfileManager.getInstance().removeOnUserProfileListener(this);
            mMessage = message;
            if (mMessage != null) {
                // Integer.parseInt throws NumberFormatException for a non-numeric sender. The
                // parsed id decides whether the own-message or peer-message layout is shown.
                senderId = Integer.parseInt(mMessage.getTimMessage().getSender());
                if (senderId == AccountManager.getInstance().getUserID()) {
                    setMessageIsSend();
                } else {
                    setMessageIsRecv();
                }
            }
        }

        @Override
        public void onRecycled() {
            // Undoes what binding registered: the profile listener and the avatar callback. The
            // adapter sets the callback again on the next bind.
            IMUserProfileManager.getInstance().removeOnUserProfileListener(this);
            if (mMessage != null) {
                mMessage = null;
            }
            mOnUserAvatarClickCallback = null;
        }
    }

    @Override
    public void onNewMessage(IMMessage msg) {
        // Marks the message read, places it in timestamp order, and then scrolls to the last row
        // even if the message landed earlier in the list.
        mPeerConversation.maskMessageRead(msg.getTimMessage().getMsgUniqueId());
        insertMessage(msg);
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(mMessageBaseList.size() - 1);
        }
    }

    @Override
    public void onMessageRefresh() {
        // Walks the whole conversation list again. Entries already in mMessageTable return early
        // from insertMessage, so only newly loaded messages become rows.
        List<IMMessage> list = mPeerConversation.getmMessagesList();
        for (IMMessage message : list) {
            insertMessage(message);
        }

        // A plain refresh walks the rows from the end down to index 1, marks each message from
        // another sender as read, and scrolls to the bottom. A refresh started by toRefresh skips
        // both steps and instead notifies mOnRefreshCallback without scrolling.
        if (!mIsRefreshing) {
            if (mMessageBaseList.size() > 1) {
                for (int i = mMessageBaseList.size() - 1; i > 0; i--) {
                    MessageBase base = mMessageBaseList.get(i);
                    switch (base.getType()){
                        case TEXT:
                        case VIDEO:
                        case AUDIO:
                        case VISIT_HINT:
                            IMMessage message = (IMMessage) base.getData();
                            if(message.getSenderID() != AccountManager.getInstance().getUserID()) {
                                if(mPeerConversation != null)
                                    mPeerConversation.maskMessageRead(message.getTimMessage().getMsgUniqueId());
                            }
                            break;
                    }
                }
            }
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(mMessageBaseList.size() - 1);
            }
        } else {
            mIsRefreshing = false;
            if (mOnRefreshCallback != null) {
                mOnRefreshCallback.onRefreshed();
            }
        }
    }

    @Override
    public void onUnreadMessageCount(int count) {

    }

    public void toRefresh() {
        // The flag must be set before readMessage, so that the matching onMessageRefresh takes the
        // callback branch rather than the scroll-to-bottom branch.
        mIsRefreshing = true;
        mPeerConversation.readMessage();
    }

    // 设置刷新回调接口
    public void setOnRefreshCallback(Chat2UserRecyclerAdapter.OnRefreshCallback callback) {
        // Replaces any earlier callback; passing null disables the notification.
        mOnRefreshCallback = callback;
    }

    // 将消息插入聊天列表
    private void insertMessage(IMMessage message) {
        // 标记消息已读
        mPeerConversation.maskMessageRead(message.getTimMessage().getMsgUniqueId());

        // 过滤已经存在的消息
        if (mMessageTable.containsKey(message.getTimMessage().getMsgUniqueId())) return;

        // Recorded before the type check, so a message of unsupported type is also remembered and
        // skipped on every later reload.
        mMessageTable.put(message.getTimMessage().getMsgUniqueId(), message);

        boolean isInserted = false;
        // Maps IMMessage kinds to row types. CALL becomes a VIDEO row; any other kind stays NONE
        // and is dropped.
        MessageDataType type = MessageDataType.NONE;
        if (message.getMessageType() == IMMessage.AUDIO) {
            type = MessageDataType.AUDIO;
        } else if (message.getMessageType() == IMMessage.TEXT) {
            type = MessageDataType.TEXT;
        } else if (message.getMessageType() == IMMessage.CALL) {
            type = MessageDataType.VIDEO;
        } else if (message.getMessageType() == IMMessage.VISIT) {
            type = MessageDataType.VISIT_HINT;
        }
        if (type == MessageDataType.NONE) return;
        int index = -1;
        // Starts at 1 to skip the hint row and looks only at message rows. The new message is
        // inserted before the first row with a strictly later timestamp, so equal timestamps keep
        // arrival order. If no row is later, the message is appended.
        for (int i = 1; i < mMessageBaseList.size(); i++) {
            MessageBase base = mMessageBaseList.get(i);
            if (base.getType() == MessageDataType.TEXT || base.getType() == MessageDataType.AUDIO ||
                    base.getType() == MessageDataType.VIDEO || base.getType() == MessageDataType.VISIT_HINT) {
                IMMessage m = (IMMessage) base.getData();
                if (m.getTimMessage().timestamp() > message.getTimMessage().timestamp()) {
                    mMessageBaseList.insertElementAt(new MessageBase(type, message), i);
                    notifyItemInserted(i);
                    index = i;
                    isInserted = true;
                    break;
                }
            }
        }
        if (!isInserted) {
            mMessageBaseList.add(new MessageBase(type, message));
            index = mMessageBaseList.size() - 1;
            notifyItemInserted(index);
        }

        // 计算时间
        if (index != -1) {
            // A message landing at index 1 is the oldest in the list, so it always gets a header
            // inserted at index 1, which pushes the message down to 2.
            if (index == 1) {
                mMessageBaseList.insertElementAt(new MessageBase(MessageDataType.DATE, new Long(message.getTimMessage().timestamp())), index);
                notifyItemInserted(index);
            } else if (index > 0) {
                int i = index - 1;
                MessageBase base = mMessageBaseList.get(i);
                // When a message row sits above, a new header is placed in front of the new
                // message only if the gap between their timestamps exceeds
                // CHAT_TIME_DATE_INTERVAL; otherwise the new message shares the group above.
                if (base.getType() == MessageDataType.VIDEO || base.getType() == MessageDataType.AUDIO || base.getType() == MessageDataType.TEXT || base.getType() == MessageDataType.VISIT_HINT) {
                    IMMessage m = (IMMessage) base.getData();
                    if (message.getTimMessage().timestamp() - m.getTimMessage().timestamp() > AppConfig.CHAT_TIME_DATE_INTERVAL) {
                        mMessageBaseList.insertElementAt(new MessageBase(MessageDataType.DATE, new Long(message.getTimMessage().timestamp())), index);
                        notifyItemInserted(index);
                    }
                } else if (base.getType() == MessageDataType.DATE) {
                    // A header directly above means the new message was placed before the message
                    // that header belongs to. If the header's time is more than the interval later
                    // than the new message, the header moves below the new message to stay with
                    // its own message. The new message, now at index - 1, then gets its own header
                    // check. Otherwise the new message shares the existing header, which keeps its
                    // later time.
                    long time = (long) base.getData();
                    if (time - message.getTimMessage().timestamp() > AppConfig.CHAT_TIME_DATE_INTERVAL) {
                        // For example, with [hint, DATE(1000), A(1000)] and a new B(200) whose gap
                        // exceeds the interval: B goes in at index 2, giving [hint, DATE, B, A].
                        // The header then moves down, giving [hint, B, DATE(1000), A]. B is now at
                        // index 1, so DATE(200) is inserted, giving [hint, DATE(200), B,
                        // DATE(1000), A].
                        mMessageBaseList.remove(i);
                        mMessageBaseList.insertElementAt(base, i + 1);
                        notifyItemMoved(i, i + 1);

                        if (index - 1 == 1) {
                            mMessageBaseList.insertElementAt(new MessageBase(MessageDataType.DATE, new Long(message.getTimMessage().timestamp())), index - 1);
                            notifyItemInserted(index - 1);
                        } else if (index - 1 > 0) {
                            // Row j sits directly above the new message. Only a message row there
                            // that is more than the interval older adds a header; otherwise
                            // nothing is added.
                            int j = index - 1 - 1;
                            base = mMessageBaseList.get(j);
                            if (base.getType() == MessageDataType.VIDEO || base.getType() == MessageDataType.AUDIO || base.getType() == MessageDataType.TEXT || base.getType() == MessageDataType.VISIT_HINT) {
                                IMMessage m = (IMMessage) base.getData();
                                if (message.getTimMessage().timestamp() - m.getTimMessage().timestamp() > AppConfig.CHAT_TIME_DATE_INTERVAL) {
                                    mMessageBaseList.insertElementAt(new MessageBase(MessageDataType.DATE, new Long(message.getTimMessage().timestamp())), index - 1);
                                    notifyItemInserted(index - 1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Outer listener for avatar taps. It may be null, in which case taps are ignored.
     */
    public void setOnUserAvatarClickCallback(OnUserAvatarClickCallback onUserAvatarClickCallback) {
        mOnUserAvatarClickCallback = onUserAvatarClickCallback;
    }

    /**
     * Entry point that message holders call when a peer avatar is tapped; it forwards the sender
     * id to the outer listener if one is set.
     */
    public void onChatUserAvatarClick(int senderId) {
        if(mOnUserAvatarClickCallback != null){
            mOnUserAvatarClickCallback.onChatUserAvatarClick(senderId);
        }
    }

    /**
     * Implemented by whoever calls setOnUserAvatarClickCallback, to react to a tap on a peer's
     * avatar with that sender's user id.
     */
    public interface OnUserAvatarClickCallback{
        void onChatUserAvatarClick(int senderId);
    }

}
