/*
 * Maps the random match result: the peer's id, name, avatar, cover, wechat and videos.
 */
package com.quametec.xinhuar.network.json;

import com.quametec.xinhuar.manager.AnchorEditManager;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * matchRandomAnchor: the matched anchor card with its videos.
 */
@Getter
@Setter
public class JSONMatchingRandomResponse extends JSONBaseResponse {
    private Data data;

    public static JSONMatchingRandomResponse parseJSON(String s) {
        return parse(s, JSONMatchingRandomResponse.class);
    }

    @Getter
    @Setter
    public static class Data {
        private int peerId;
        private String nickName;
        private String avatar;
        private String cover;
        private String wechat;
        /**
         * Holds every video of the matched anchor, and stays null when the key is absent.
         */
        private List<AnchorEditManager.VideoStruct> video;
    }
}
