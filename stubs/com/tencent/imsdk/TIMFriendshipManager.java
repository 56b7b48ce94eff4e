// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMFriendshipManager: user profiles from the IM relay
// (im/profile); fetched profiles are cached for TIMMessage.getSenderProfile.
package com.tencent.imsdk;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches profiles by a form POST to the relay's im/profile on a background thread, calls back on
 * the main thread and caches them; the real SDK asks Tencent's service.
 */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    private final Map<String, TIMUserProfile> cache = new ConcurrentHashMap<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void getUsersProfile(List<String> ids, final TIMValueCallBack<List<TIMUserProfile>> cb) {
        final List<String> copy = new ArrayList<>(ids);
        TIMManager.io.execute(() -> {
            try {
                List<TIMUserProfile> list = fetch(copy);
                TIMManager.onMain(() -> cb.onSuccess(list));
            } catch (Exception e) {
                TIMManager.onMain(() -> cb.onError(TIMManager.errorCode(e), e.getMessage()));
            }
        });
    }

    /** blocking: asks the relay and caches the answer */
    List<TIMUserProfile> fetch(List<String> ids) throws IOException {
        List<TIMUserProfile> list = new ArrayList<>();
        if (ids.isEmpty()) return list;
        JSONArray a = TIMManager.post("profile", "ids", String.join(",", ids)).getJSONArray("profiles");
        for (int i = 0; a != null && i < a.size(); i++) {
            JSONObject o = a.getJSONObject(i);
            TIMUserProfile p = new TIMUserProfile(o.getString("identifier"), o.getString("nickname"), o.getString("faceurl"));
            cache.put(p.getIdentifier(), p);
            list.add(p);
        }
        return list;
    }

    TIMUserProfile profile(String id) {
        TIMUserProfile p = cache.get(id);
        return p != null ? p : new TIMUserProfile(id, "", "");
    }

    boolean known(String id) {
        return cache.containsKey(id);
    }
}
