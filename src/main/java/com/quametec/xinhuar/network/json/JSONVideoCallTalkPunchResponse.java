package com.quametec.xinhuar.network.json;

import lombok.Getter;
import lombok.Setter;

/**
 * videoCallTalkStart/Punch: hangup = the caller cannot pay on, lastminute = coins for one more minute only, coin = the caller's balance.
 */
@Getter
@Setter
public class JSONVideoCallTalkPunchResponse extends JSONBaseResponse {
    private Data data;

    public static JSONVideoCallTalkPunchResponse parseJSON(String s) {
        return parse(s, JSONVideoCallTalkPunchResponse.class);
    }

    @Getter
    @Setter
    public static class Data {
        private boolean hangup;
        private boolean lastminute;
        private int coin;
    }
}
