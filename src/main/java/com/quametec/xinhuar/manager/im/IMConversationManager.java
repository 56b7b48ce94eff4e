package com.quametec.xinhuar.manager.im;

import com.quametec.xinhuar.manager.AccountManager;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.ext.message.TIMManagerExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps peer conversations keyed by peer id, plus a list in insertion order, and relays the total
 * unread count to listeners.
 */
public class IMConversationManager implements IMPeerConversation.OnMessageCallback {

    private static IMConversationManager instance;

    private Map<Integer, IMPeerConversation> mPeerConversationTable;
    private List<IMPeerConversation> imPeerConversationList;

    private List<OnUnreadMessageCountListener> mOnUnreadCountListenerList;

    private List<Integer> mUserIDsList;

    public static IMConversationManager getInstance(){
        if (instance == null) {
            instance = new IMConversationManager();
        }
        return instance;
    }

    private IMConversationManager() {
        mPeerConversationTable = new HashMap<>();
        imPeerConversationList = new ArrayList<>();
        mOnUnreadCountListenerList = new ArrayList<>();

        mUserIDsList = new ArrayList<>();
    }

    /**
     * A second conversation for a known peer id is ignored, so the first object stays and is
     * subscribed to only once.
     */
    public void addConversation(IMPeerConversation conversation){

        if (!mPeerConversationTable.containsKey(conversation.getPeerID())) {
            mPeerConversationTable.put(conversation.getPeerID(), conversation);
            imPeerConversationList.add(conversation);

            mUserIDsList.add(conversation.getPeerID());

            conversation.addOnMessageCallback(this);
            // a new conversation already holds the message that created it (addMewMessage then skips it), so count now
            dispatchUnreadMessageCount();
        }
    }

    /**
     * The table, the conversation list and the user id list are updated.
     */
    public void removeConversation(IMPeerConversation conversation){
        if (mPeerConversationTable.containsKey(conversation.getPeerID())){
            mPeerConversationTable.remove(new Integer(conversation.getPeerID()));
            imPeerConversationList.remove(conversation);
            mUserIDsList.remove(new Integer(conversation.getPeerID()));
        }
    }

    /**
     * Returns the existing conversation for the peer; otherwise wraps the SDK's C2C conversation
     * and registers it.
     */
    public IMPeerConversation createConversation(int peerID){
        if (hasPeerConversation(peerID)){
            return mPeerConversationTable.get(peerID);
        }

        TIMConversation timConversation = IMSDKManager.getInstance().getConversation(TIMConversationType.C2C,
                peerID);

        IMPeerConversation conversation = new IMPeerConversation(timConversation);

        addConversation(conversation);

        return conversation;
    }

    public IMPeerConversation getConversation(int peerID){
        if (mPeerConversationTable.containsKey(peerID)){
            return mPeerConversationTable.get(peerID);
        }
        return null;
    }

    public boolean hasPeerConversation(int peerID){
        return mPeerConversationTable.containsKey(peerID);
    }

    /**
     * Loads only C2C conversations and skips the one with the user's own id. Each last message is
     * read before registering, and listeners are then notified once with the total.
     */
    public void initConversationList(){
        List<TIMConversation> conversationList = TIMManagerExt.getInstance().getConversationList();

        List<String> userIDs = new ArrayList<>();
        for (TIMConversation conversation : conversationList){
            if (conversation.getType() == TIMConversationType.C2C){
                IMPeerConversation peerConversation = new IMPeerConversation(conversation);
                if (peerConversation.getPeerID() == AccountManager.getInstance().getUserID()){
                    // 会话人是自己
                    continue;
                }
                addConversation(peerConversation);
                userIDs.add(conversation.getPeer());
            }
        }
        dispatchUnreadMessageCount();
    }

    public List<Integer> getUserIDsList() {
        return mUserIDsList;
    }

    public List<IMPeerConversation> getImPeerConversationList() {
        return imPeerConversationList;
    }

    /**
     * Sums over all conversations, giving 0 when there are none.
     */
    public int getUnreadMessageCount(){
        int total = 0;
        for (IMPeerConversation conversation : imPeerConversationList){
            total += conversation.getUnreadMsgCount();
        }
        return total;
    }

    public void addOnUnreadMessageCountChangeListener(OnUnreadMessageCountListener listener){
        if (!mOnUnreadCountListenerList.contains(listener)){
            mOnUnreadCountListenerList.add(listener);
        }
    }

    public void removeOnUnreadMessageCountChangeListener(OnUnreadMessageCountListener listener){
        if (mOnUnreadCountListenerList.contains(listener)){
            mOnUnreadCountListenerList.remove(listener);
        }
    }

    @Override
    public void onMessageRefresh() {

    }

    @Override
    public void onNewMessage(IMMessage message) {

    }

    /**
     * Ignores the reported count and recomputes the total. For example, with 2 and 3 unread,
     * listeners get 5 even though the callback reported 3.
     */
    @Override
    public void onUnreadMessageCount(int unreadMessageCount) {
        dispatchUnreadMessageCount();
    }

    private void dispatchUnreadMessageCount(int count){
        for (OnUnreadMessageCountListener listener : mOnUnreadCountListenerList){
            listener.onUnreadMessageCountChange(count);
        }
    }

    private void dispatchUnreadMessageCount(){
        int unreadMessageCount = getUnreadMessageCount();
        // 未读消息数改变
        for (OnUnreadMessageCountListener listener : mOnUnreadCountListenerList){
            listener.onUnreadMessageCountChange(unreadMessageCount);
        }
    }

    public interface OnUnreadMessageCountListener{
        void onUnreadMessageCountChange(int unreadMessageCount);
    }

}
