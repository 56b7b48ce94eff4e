/*
 * Maps the callee card for a phone call: name, avatar, cover, price, wechat and an optional video.
 */
package com.quametec.xinhuar.network.json;

import com.alibaba.fastjson.annotation.JSONField;
import com.quametec.xinhuar.manager.AnchorEditManager;

import lombok.Getter;
import lombok.Setter;

/**
 * getUserCallPhoneStatus: the callee card. "video" is one video of the callee (may be absent).
 */
@Getter
@Setter
public class JSONGetUserCallPhoneDataResonse extends JSONBaseResponse {
    private Data data;

    public static JSONGetUserCallPhoneDataResonse parseJSON(String s) {
        return parse(s, JSONGetUserCallPhoneDataResonse.class);
    }

    @Getter
    @Setter
    public static class Data {
        private String nickName;
        private String avatar;
        private String cover;
        private int price;
        private String wechat;
        /**
         * The JSON key "video" maps to a single VideoStruct, unlike the list in the random match
         * response; it stays null when the key is absent.
         */
        @JSONField(name = "video")
        private AnchorEditManager.VideoStruct videoStruct;
    }
}
