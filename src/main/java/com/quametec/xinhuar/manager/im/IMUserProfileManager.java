/*
 * Caches user profiles (nickname and avatar) by numeric user id and notifies listeners whenever an
 * entry is added or changed. initUserProfile fetches profiles for every user id the conversation
 * manager knows, and addUserProfile feeds each result into the cache. Adding an unknown user also
 * requests that user's profile from the server, so a locally built profile can be replaced by the
 * server's data. Profiles are stored by reference, so later merges change the object callers
 * already hold.
 */
package com.quametec.xinhuar.manager.im;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMUserProfileManager {
    private Map<Integer, IMUserProfile> mUserProfileTable = new HashMap<>();

    private List<OnUserProfileListener> mOnUserProfileListenerList = new ArrayList<>();

    private static IMUserProfileManager instance;

    public static IMUserProfileManager getInstance() {
        if (instance == null) {
            instance = new IMUserProfileManager();
        }
        return instance;
    }

    private IMUserProfileManager() {

    }

    /**
     * For a known user, the update applies only when the new avatar is non-empty; then avatar and
     * nickname are both copied onto the stored object and listeners are notified. An empty avatar
     * leaves the entry untouched, nickname included.
     */
    public void addUserProfile(IMUserProfile userProfile) {
        if (mUserProfileTable.containsKey(userProfile.getUserId())) {
            //这里暂时不能替换，用户的时候空的头像会显示默认的，而不是传来的错误
            IMUserProfile target = mUserProfileTable.get(userProfile.getUserId());
            if (!"".equals(userProfile.getAvatar())) {
                target.setAvatar(userProfile.getAvatar());
                target.setNickname(userProfile.getNickname());
                dispatchUserProfileChange(userProfile.getUserId());
            }
        } else {
            // A new user is stored as given and announced at once, before the server request below
            // returns.
            mUserProfileTable.put(userProfile.getUserId(), userProfile);
            dispatchUserProfileChange(userProfile.getUserId());

            //这里尝试更新一下好了
            List<String> list = new ArrayList<>();
            list.add(String.valueOf(userProfile.getUserId()));
            TIMFriendshipManager.getInstance().getUsersProfile(list, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    // Each result goes back through addUserProfile; the user is now cached, so it
                    // merges only with a non-empty avatar, and the dispatch below fires either
                    // way, so listeners may hear the same id twice.
                    for (TIMUserProfile now : timUserProfiles) {
                        // Identifiers are parsed as integers to match the cache keys.
                        int userId = Integer.parseInt(now.getIdentifier());
                        IMUserProfile imUserProfile = new IMUserProfile(userId);
                        imUserProfile.setNickname(now.getNickName());
                        imUserProfile.setAvatar(now.getFaceUrl());

                        IMUserProfileManager.getInstance().addUserProfile(imUserProfile);

                        dispatchUserProfileChange(userId);
                    }
                }
            });
        }
    }

    /**
     * Returns null for a user never added.
     */
    public IMUserProfile getUserProfile(int userId) {
        if (mUserProfileTable.containsKey(userId)) {
            return mUserProfileTable.get(userId);
        }
        return null;
    }

    /**
     * Sends one batched request for all conversation peers, and errors are ignored. Each returned
     * profile is merged as in addUserProfile and announced again; for users not yet cached,
     * addUserProfile also requests that single profile once more.
     */
    public void initUserProfile() {
        List<Integer> userIDs = IMConversationManager.getInstance().getUserIDsList();
        List<String> userIDsString = new ArrayList<>();

        for (Integer now : userIDs) {
            userIDsString.add(String.valueOf(now.intValue()));
        }

        TIMFriendshipManager.getInstance().getUsersProfile(userIDsString, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                for (TIMUserProfile now : timUserProfiles) {
                    int userId = Integer.parseInt(now.getIdentifier());
                    IMUserProfile imUserProfile = new IMUserProfile(userId);
                    imUserProfile.setNickname(now.getNickName());
                    imUserProfile.setAvatar(now.getFaceUrl());

                    IMUserProfileManager.getInstance().addUserProfile(imUserProfile);

                    dispatchUserProfileChange(userId);
                }
            }
        });
    }

    public interface OnUserProfileListener {
        void onUserProfileChange(int userId);
    }

    public void addOnUserProfileListener(OnUserProfileListener onUserProfileListener) {
        if (!mOnUserProfileListenerList.contains(onUserProfileListener)) {
            mOnUserProfileListenerList.add(onUserProfileListener);
        }
    }

    public void removeOnUserProfileListener(OnUserProfileListener onUserProfileListener) {
        if (mOnUserProfileListenerList.contains(onUserProfileListener)) {
            mOnUserProfileListenerList.remove(onUserProfileListener);
        }
    }

    /**
     * Listeners are called synchronously, in registration order.
     */
    private void dispatchUserProfileChange(int userId) {
        for (OnUserProfileListener now : mOnUserProfileListenerList) {
            now.onUserProfileChange(userId);
        }
    }
}
