package com.quametec.xinhuar.network.json;

import lombok.Getter;
import lombok.Setter;

/**
 * videoCallTalkEnd as the anchor: duration in seconds, coin, and the bill of the call.
 */
@Getter
@Setter
public class JSONAnchorVideoCallBalanceResponse extends JSONBaseResponse {
    private Data data;

    public static JSONAnchorVideoCallBalanceResponse parseJSON(String s) {
        return parse(s, JSONAnchorVideoCallBalanceResponse.class);
    }

    @Getter
    @Setter
    public static class Data {
        private int duration;
        private int coin;
        private Bill bill;
    }

    @Getter
    @Setter
    public static class Bill {
        private int talk;
        private int gift;
        private int wechat;
    }
}
