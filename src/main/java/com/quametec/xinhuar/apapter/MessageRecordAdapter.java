/*
 * Shows the user's recent chat conversations in a RecyclerView, working from a local Vector copy
 * of the recent manager's list and listening to that manager for changes. When the copy is empty,
 * a single placeholder row is shown instead. Each conversation row holder subscribes to profile
 * changes and to its peer conversation's unread count while it is bound and on screen, and drops
 * both subscriptions when it is rebound or detached. Recent-change callbacks either move an
 * updated entry up to its place by last time or insert a new user's entry at its place, using
 * fine-grained notify calls.
 */
package com.quametec.xinhuar.apapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.Chat2UserActivity;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.im.IMConversationManager;
import com.quametec.xinhuar.manager.im.IMMessage;
import com.quametec.xinhuar.manager.im.IMMessageHintData;
import com.quametec.xinhuar.manager.im.IMMessageTextData;
import com.quametec.xinhuar.manager.im.IMMessageVideoCallData;
import com.quametec.xinhuar.manager.im.IMPeerConversation;
import com.quametec.xinhuar.manager.im.IMRecent;
import com.quametec.xinhuar.manager.im.IMRecentManager;
import com.quametec.xinhuar.manager.im.IMUserProfile;
import com.quametec.xinhuar.manager.im.IMUserProfileManager;
import com.quametec.xinhuar.utils.CalendarUtils;

import java.util.Vector;

public class MessageRecordAdapter extends RecyclerView.Adapter<MessageRecordAdapter.ViewBaseHolder> implements IMRecentManager.OnRecentListener {

    private final static String TAG = "MessageRecordAdapter";

    /**
     * VIEW_TYPE_NONE covers the empty-list placeholder and also any recent entry whose message
     * category or type matches none of the four normal kinds, so such an entry is drawn with the
     * placeholder layout.
     */
    private static int VIEW_TYPE_NONE = 0;
    private static int VIEW_TYPE_NORMAL_TEXT = 1;
    private static int VIEW_TYPE_NORMAL_AUDIO = 2;
    private static int VIEW_TYPE_NORMAL_VISIT_HINT = 3;
    private static int VIEW_TYPE_NORMAL_VIDEO_CALL = 4;

    /**
     * Local snapshot of the manager's recent entries, indexed directly by adapter position. The
     * insert and move code assumes the entries are ordered by last time, newest first.
     */
    private Vector<IMRecent> imRecentList = new Vector<>();

    public MessageRecordAdapter(){
        super();

        // Registers for recent callbacks and copies the current list, so the adapter has rows
        // before it is attached.
        IMRecentManager.getInstance().addOnRecentListener(this);
        for(IMRecent recent : IMRecentManager.getInstance().getRecentList()){
            imRecentList.add(recent);
        }
    }

    @Override
    public MessageRecordAdapter.ViewBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        ViewBaseHolder viewHolder = null;
        // All four normal kinds share one layout and holder class. They differ only in the preview
        // text chosen in setIMLastMessage.
        if(viewType == VIEW_TYPE_NORMAL_TEXT || viewType == VIEW_TYPE_NORMAL_AUDIO
                || viewType == VIEW_TYPE_NORMAL_VISIT_HINT || viewType == VIEW_TYPE_NORMAL_VIDEO_CALL) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_record_recycler_item_normal_msg_layout, parent, false);
            viewHolder = new ViewNormalMsgHolder(view);
        }else if(viewType == VIEW_TYPE_NONE){
            // The placeholder layout's text is set once in ViewNullHolder's constructor.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_recycler_list_error_layout, parent, false);
            viewHolder = new ViewNullHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MessageRecordAdapter.ViewBaseHolder holder, int position) {
        if(holder.getItemViewType() == VIEW_TYPE_NORMAL_TEXT || holder.getItemViewType() == VIEW_TYPE_NORMAL_AUDIO
                || holder.getItemViewType() == VIEW_TYPE_NORMAL_VISIT_HINT || holder.getItemViewType() == VIEW_TYPE_NORMAL_VIDEO_CALL) {
            ViewNormalMsgHolder viewHolder = (ViewNormalMsgHolder)holder;
            // The position indexes the snapshot directly. A normal view type is only returned when
            // the list is non-empty, so position is within range here.
            viewHolder.setIMLastMessage(imRecentList.get(position));
        }else if(holder.getItemViewType() == VIEW_TYPE_NONE){

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Re-registers and reloads the snapshot from the manager, because detaching empties it.
        // notifyDataSetChanged then rebuilds every row.
        IMRecentManager.getInstance().addOnRecentListener(this);
        imRecentList.clear();
        for (IMRecent recent : IMRecentManager.getInstance().getRecentList()) {
            imRecentList.add(recent);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // The listener is removed before the list is cleared, so recent callbacks no longer edit a
        // list the RecyclerView has stopped showing.
        IMRecentManager.getInstance().removeOnRecentListener(this);
        super.onDetachedFromRecyclerView(recyclerView);

        imRecentList.clear();

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reserves one row for the placeholder when there are no entries. For example, 0 entries
        // gives 1 row and 3 entries give 3 rows.
        return imRecentList.size() == 0 ? 1 : imRecentList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(imRecentList.size() == 0){
            return VIEW_TYPE_NONE;
        }else{
            // Picks the row kind from the category and type of the entry's last message. Only the
            // normal category yields a non-placeholder type.
            IMMessage imMessage = imRecentList.get(position).getImMessage();
            if(imMessage.getMessageCategory() == IMMessage.MESSAGE_CATEGORY_NORMAL){
                if(imMessage.getMessageType() == IMMessage.TEXT){
                    return VIEW_TYPE_NORMAL_TEXT;
                }else if(imMessage.getMessageType() == IMMessage.AUDIO){
                    return VIEW_TYPE_NORMAL_AUDIO;
                }else if(imMessage.getMessageType() == IMMessage.VISIT){
                    return VIEW_TYPE_NORMAL_VISIT_HINT;
                }else if(imMessage.getMessageType() == IMMessage.CALL){
                    return VIEW_TYPE_NORMAL_VIDEO_CALL;
                }
            }
        }
        return VIEW_TYPE_NONE;
    }

    /**
     * Base holder with empty attach and detach hooks, so the adapter can forward window events to
     * every holder. Only the conversation holder overrides them.
     */
    public class ViewBaseHolder extends RecyclerView.ViewHolder{
        public ViewBaseHolder(View itemView) {
            super(itemView);
        }
        public void onAttachToWindow(){

        }
        public void onDetachFromWindow(){

        }
    }

    @Override
    public void onViewAttachedToWindow(ViewBaseHolder holder) {
        super.onViewAttachedToWindow(holder);
        if(holder != null) {
            // Forwards the attach event so a conversation row can re-register its listeners when
            // it scrolls back on screen.
            holder.onAttachToWindow();
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewBaseHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Forwards the detach event so off-screen rows stop receiving profile and unread-count
        // callbacks.
        holder.onDetachFromWindow();
    }

    /**
     * One conversation row. It listens globally for profile changes, and it listens to the bound
     * user's conversation for unread-count changes.
     */
    public class ViewNormalMsgHolder extends ViewBaseHolder implements IMUserProfileManager.OnUserProfileListener, IMPeerConversation.OnMessageCallback{

        private View mView;

        /**
         * Entry currently bound to this row. It is null until the first bind, and click and
         * profile callbacks read it at the time they run.
         */
        private IMRecent mIMRecent;

        /**
         * Conversation this holder registered its message callback with. It is kept so the
         * callback can be removed on rebind or detach.
         */
        private IMPeerConversation mPeerConversation;

        private ImageView mUserIconView;

        private TextView mUserNicknameTxt;
        private TextView mMessageContentTxt;
        private TextView mMessageTimeTxt;

        private View mMsgCountLayout;
        private TextView mMsgTxt;

        public ViewNormalMsgHolder(View view) {
            super(view);
            mView = view;
            mUserIconView = (ImageView)view.findViewById(R.id.message_record_item_user_icon);
            mUserNicknameTxt = (TextView)view.findViewById(R.id.message_record_item_user_nickname_txt);
            mMessageContentTxt = (TextView)view.findViewById(R.id.message_record_item_msg_content_txt);
            mMessageTimeTxt = (TextView)view.findViewById(R.id.message_record_item_msg_time_txt);

            mMsgCountLayout = view.findViewById(R.id.message_record_item_msg_count_layout);
            mMsgTxt = (TextView)mMsgCountLayout.findViewById(R.id.message_record_item_msg_count_txt);
            // The unread badge starts hidden and is shown only once a bind or callback reports a
            // count above zero.
            mMsgCountLayout.setVisibility(View.INVISIBLE);

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses whichever entry is bound at click time. When the user's profile isn't
                    // cached, empty nickname and avatar are passed.
                    if(mIMRecent != null) {
                        IMUserProfile imUserProfile = IMUserProfileManager.getInstance().getUserProfile(mIMRecent.getUserId());
                        Chat2UserActivity.startActivity(mView.getContext(), mIMRecent.getUserId(), imUserProfile == null ? "" : imUserProfile.getNickname(), imUserProfile == null ? "" : imUserProfile.getAvatar());
                    }
                }
            });
        }

        @Override
        public void onUserProfileChange(int userId) {
            // Profile callbacks arrive for every user, so any change for a user other than the
            // bound one is ignored.
            if(mIMRecent != null && mIMRecent.getUserId() == userId){
                IMUserProfile imUserProfile = IMUserProfileManager.getInstance().getUserProfile(mIMRecent.getUserId());
                if(imUserProfile != null){
                    mUserNicknameTxt.setText(imUserProfile.getNickname());
                    // Any exception from starting the avatar load is logged and swallowed. The
                    // nickname has already been updated by this point.
                    try {
                        Glide.with(mView).load(imUserProfile.getAvatar()).into(mUserIconView);
                    }catch (Exception e){
                        Log.d(TAG, "onUserProfileChange: " + e);
                    }
                }
            }
        }

        /**
         * Holders are recycled, so the listeners for the previous entry and conversation are
         * removed first. Otherwise the old user's updates would repaint this row. Passing null
         * leaves the holder unsubscribed and its views as they were.
         */
        public void setIMLastMessage(IMRecent imRecent){
            if(mIMRecent != null){
                Log.e(TAG, "setIMLastMessage: " + mIMRecent.getUserId());
                IMUserProfileManager.getInstance().removeOnUserProfileListener(this);
            }
            if(mPeerConversation != null){
                mPeerConversation.removeOnMessageCallback(this);
            }
            mIMRecent = imRecent;
            if(mIMRecent == null){
                return;
            }
            IMUserProfileManager.getInstance().addOnUserProfileListener(this);

            IMMessage imMessage = mIMRecent.getImMessage();
            if(imMessage != null) {
                // The time label comes from the underlying message's timestamp, formatted by
                // CalendarUtils.
                long timestamp = imMessage.getTimMessage().timestamp();
                mMessageTimeTxt.setText(CalendarUtils.calculateTimeFormat(timestamp));

                // The preview depends on the message type: text and visit messages show their own
                // text or hint, audio shows a fixed label, and calls show a label for the call
                // state. Each cast assumes the base data class matches the type.
                if (imMessage.getMessageType() == IMMessage.TEXT) {
                    mMessageContentTxt.setText(((IMMessageTextData)imMessage.getBaseData()).getText());
                } else if (imMessage.getMessageType() == IMMessage.AUDIO) {
                    mMessageContentTxt.setText("[语音]");
                } else if (imMessage.getMessageType() == IMMessage.VISIT) {
                    mMessageContentTxt.setText(((IMMessageHintData) imMessage.getBaseData()).getHint());
                } else if(imMessage.getMessageType() == IMMessage.CALL){
                    IMMessageVideoCallData videoCallData = (IMMessageVideoCallData)imMessage.getBaseData();
                    if(videoCallData.getCallType() == IMMessageVideoCallData.CallType.CALLING) {
                        mMessageContentTxt.setText("[视频呼叫]");
                    }else if(videoCallData.getCallType() == IMMessageVideoCallData.CallType.ACCEPT){
                        mMessageContentTxt.setText("[视频邀请已接受]");
                    }else if(videoCallData.getCallType() == IMMessageVideoCallData.CallType.REJECTED){
                        mMessageContentTxt.setText("[视频邀请已拒绝]");
                    }else if(videoCallData.getCallType() == IMMessageVideoCallData.CallType.HAND_UP){
                        mMessageContentTxt.setText("[视频聊天已结束]");
                    }else if(videoCallData.getCallType() == IMMessageVideoCallData.CallType.BUSY){
                        mMessageContentTxt.setText("[视频聊天忙线]");
                    }
                }
            }else{
                // An entry with no message shows a blank time and preview.
                mMessageTimeTxt.setText("");
                mMessageContentTxt.setText("");
            }
            // When the profile isn't cached yet, onUserProfileChange fills in the nickname and
            // avatar once it arrives, because the listener was added above.
            IMUserProfile imUserProfile = IMUserProfileManager.getInstance().getUserProfile(mIMRecent.getUserId());
            if(imUserProfile != null){
                mUserNicknameTxt.setText(imUserProfile.getNickname());
                Glide.with(mView).load(imUserProfile.getAvatar()).into(mUserIconView);
            }

            // The unread badge is seeded from the conversation's current count. The conversation
            // callback then keeps it current.
            mPeerConversation = IMConversationManager.getInstance().getConversation(mIMRecent.getUserId());
            if(mPeerConversation != null){
                int unreadCount = mPeerConversation.getUnreadMsgCount();
                mPeerConversation.addOnMessageCallback(this);
                if(unreadCount > 0){
                    mMsgCountLayout.setVisibility(View.VISIBLE);
                    mMsgTxt.setText(String.valueOf(unreadCount));
                }else{
                    mMsgCountLayout.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onDetachFromWindow() {
            if(mIMRecent != null) {
                Log.e(TAG, "onDetachFromWindow: " + mIMRecent.getUserId());
                IMUserProfileManager.getInstance().removeOnUserProfileListener(this);
            }
            if(mPeerConversation != null){
                mPeerConversation.removeOnMessageCallback(this);
            }
        }

        @Override
        public void onAttachToWindow() {
            super.onAttachToWindow();
            if(mIMRecent != null) {
                Log.e(TAG, "onDetachFromWindow: " + mIMRecent.getUserId());
                IMUserProfileManager.getInstance().addOnUserProfileListener(this);
            }
            if(mPeerConversation != null){
                mPeerConversation.addOnMessageCallback(this);
            }
        }

        /**
         * Only unread-count changes affect this row, so refresh events and new-message events are
         * ignored.
         */
        @Override
        public void onMessageRefresh() {

        }

        @Override
        public void onNewMessage(IMMessage imMessage) {

        }

        @Override
        public void onUnreadMessageCount(int count) {
            if(count > 0){
                mMsgCountLayout.setVisibility(View.VISIBLE);
                mMsgTxt.setText(String.valueOf(count));
            }else{
                mMsgCountLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Row shown when there are no conversations. The word in its message is chosen by whether the
     * account type equals ANCHOR.
     */
    public class ViewNullHolder extends ViewBaseHolder {
        private TextView mTextView;
        public ViewNullHolder(View view) {
            super(view);
            mTextView = (TextView)view.findViewById(R.id.home_page_recycler_list_error_msg_txt);
            mTextView.setText("空空如野，快去找小" + (AccountManager.AccountType.ANCHOR.equal(AccountManager.getInstance().getAccountType()) ? "哥哥" : "姐姐") + "们聊天吧");
        }
    }

    @Override
    public void onRecentMessageChange(int userId) {
        IMRecent imRecent = null;
        int oldIndex = -1;
        for(int index = 0; index < imRecentList.size(); index ++){
            IMRecent foundRecent = imRecentList.get(index);
            if(foundRecent.getUserId() == userId){
                imRecent = foundRecent;
                oldIndex = index;
                break;
            }
        }
        int newIndex;
        if(imRecent != null) {
            boolean notified = false;
            // newIndex counts the other entries that are not older than the updated one. That
            // count is the entry's slot in the list with the entry taken out, which is why
            // removing it and then inserting at newIndex is consistent.
            newIndex = 0;
            for (int index = 0; index < imRecentList.size(); index++) {
                IMRecent tempRecent = imRecentList.get(index);
                if(tempRecent == imRecent){
                    continue;
                }
                // Example: [A(50), B(40), C(30)] with C updated to 45. A is not older, so newIndex
                // becomes 1. B is older, so C is removed from index 2 and inserted at 1, giving
                // [A, C, B], and a move from 2 to 1 is reported.
                if (tempRecent.getLastTime() < imRecent.getLastTime()) {
                    notified = true;
                    if(newIndex != oldIndex) {
                        imRecentList.remove(oldIndex);
                        imRecentList.insertElementAt(imRecent, newIndex);
                        super.notifyItemMoved(oldIndex, newIndex);
                        // After the move is reported, the row is also marked changed so it rebinds
                        // with the new preview and time.
                        super.notifyItemChanged(newIndex);
                    }else{
                        super.notifyItemChanged(oldIndex);
                    }
                    break;
                }else{
                    newIndex ++;
                }
            }
            // When no other entry is older, the entry stays where it is and only its row is
            // refreshed. An entry whose last time drops is therefore not moved down.
            if(!notified){
                super.notifyItemChanged(oldIndex);
            }
        }else{
            onRecentNewUser(userId);
        }
    }

    @Override
    public void onRecentNewUser(int userId) {
        IMRecent recent = IMRecentManager.getInstance().getRecentWithUserID(userId);

        // the placeholder row goes away once the first real item arrives
        if(imRecentList.size() == 0 && getItemCount() == 1){
            super.notifyItemRemoved(0);
        }

        boolean needNotifyData = true;
        int index;
        for(index = 0 ; index < imRecentList.size(); index ++) {
            IMRecent element = imRecentList.get(index);
            // Inserts before the first strictly older entry. Example: [A(50), B(30)] plus new
            // N(40) gives [A, N, B], inserted at index 1.
            if (element.getLastTime() < recent.getLastTime()) {
                needNotifyData = false;
                imRecentList.insertElementAt(recent,index);
                super.notifyItemInserted(index);
                break;
            }
        }
        // When no entry is older, or the list is empty, the new entry is appended and its
        // insertion is reported at the last index.
        if(needNotifyData){
            imRecentList.add(recent);
            super.notifyItemInserted(imRecentList.size() - 1);
        }
    }
}
