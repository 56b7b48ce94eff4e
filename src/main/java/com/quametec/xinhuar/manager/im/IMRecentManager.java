/*
 * Keeps one recent-chat entry per peer user, built from each conversation's last message and
 * refreshed as new messages arrive. It tells registered listeners whether a message came from a
 * known peer or a new one. A map gives lookup by user id while a list keeps display order; both
 * hold the same IMRecent objects, so updating an entry through the map also updates the list.
 * Sorting is lazy: addNewMessage only sets a dirty flag, and getRecentList sorts newest first when
 * that flag is set.
 */
package com.quametec.xinhuar.manager.im;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMRecentManager {
    private static IMRecentManager instance;

    private List<IMRecent> recentList = new ArrayList<>();
    private Map<Integer, IMRecent> mRecentTable = new HashMap<>();
    /**
     * Set by each addNewMessage and cleared after getRecentList sorts, so repeated reads skip the
     * sort.
     */
    private boolean mListChanged;

    private List<OnRecentListener> mOnRecentListenerList = new ArrayList<>();

    public static IMRecentManager getInstance() {
        if (instance == null) {
            instance = new IMRecentManager();
        }
        return instance;
    }

    private IMRecentManager() {
    }

    /**
     * Conversations with no last message are skipped; each seeded peer fires onRecentNewUser, or
     * onRecentMessageChange if it already had an entry.
     */
    public void initRecentList() {
        List<IMPeerConversation> peerConversationList = IMConversationManager.getInstance().getImPeerConversationList();
        for (IMPeerConversation now : peerConversationList) {
            if (now.getLastMessage() != null) {
                addNewMessage(now.getPeerID(), now.getLastMessage());
            }
        }
    }

    public void addNewMessage(int userId, IMMessage imMessage) {
        //改变了数据，并通过 listener 分发
        //是否是新用户标签
        boolean isNewUser = false;
        IMRecent recent;

        // A known peer's entry is updated in place, so its list position is stale until the next
        // sorted read.
        if (mRecentTable.containsKey(userId)) {
            recent = mRecentTable.get(userId);
            recent.setLastTime(imMessage.getTimMessage().timestamp());
            recent.setImMessage(imMessage);
        } else {//如果是新的则添加
            recent = new IMRecent();
            recent.setUserId(userId);
            recent.setLastTime(imMessage.getTimMessage().timestamp());
            recent.setImMessage(imMessage);

            mRecentTable.put(userId, recent);
            recentList.add(recent);
            isNewUser = true;
        }

        mListChanged = true;
        if (isNewUser) {
            dispatchRecentNewUser(userId);
        } else {
            dispatchRecentMessageChange(userId);
        }
    }

    public List<IMRecent> getRecentList() {
        if (mListChanged) {
            //对 recentList 按时间降序排列
            Collections.sort(recentList, new Comparator<IMRecent>() {
                @Override
                public int compare(IMRecent recent, IMRecent t1) {
                    // Newest first: with recent at 100 and t1 at 200 the result is 100, positive,
                    // so t1 is placed before recent.
                    return (int) (t1.getLastTime() - recent.getLastTime());
                }
            });

            mListChanged = false;
        }
        // Returns the internal list itself rather than a copy.
        return recentList;
    }

    public IMRecent getRecentWithUserID(int userId) {
        if (mRecentTable.containsKey(userId)) {
            return mRecentTable.get(userId);
        }
        return null;
    }

    public interface OnRecentListener {
        //已有用户有新消息
        void onRecentMessageChange(int userId);

        void onRecentNewUser(int userId);
    }

    public void addOnRecentListener(OnRecentListener onRecentListener) {
        // Duplicate registrations are ignored, so each listener is called once per event.
        if (!mOnRecentListenerList.contains(onRecentListener)) {
            mOnRecentListenerList.add(onRecentListener);
        }
    }

    public void removeOnRecentListener(OnRecentListener onRecentListener) {
        if (mOnRecentListenerList.contains(onRecentListener)) {
            mOnRecentListenerList.remove(onRecentListener);
        }
    }

    public void dispatchRecentMessageChange(int userId) {
        for (OnRecentListener now : mOnRecentListenerList) {
            now.onRecentMessageChange(userId);
        }
    }

    public void dispatchRecentNewUser(int userId) {
        for (OnRecentListener now : mOnRecentListenerList) {
            now.onRecentNewUser(userId);
        }
    }
}
