package com.quametec.xinhuar.network.json;

import lombok.Getter;
import lombok.Setter;

/**
 * videoCallTalkEnd as the caller: coin = the caller's balance, duration in seconds.
 */
@Getter
@Setter
public class JSONVideoCallBalanceResponse extends JSONBaseResponse {
    private Data data;

    public static JSONVideoCallBalanceResponse parseJSON(String s) {
        return parse(s, JSONVideoCallBalanceResponse.class);
    }

    @Getter
    @Setter
    public static class Data {
        private int coin;
        private int duration;
    }
}
