/*
 * Maps an online status answer to a single boolean inside data.
 */
package com.quametec.xinhuar.network.json;

import lombok.Getter;
import lombok.Setter;

/**
 * data {"status":bool}: online (and free) or not.
 */
@Getter
@Setter
public class JSONRequestOnlineStatusResponse extends JSONBaseResponse {
    private Data data;

    public static JSONRequestOnlineStatusResponse parseJSON(String s) {
        return parse(s, JSONRequestOnlineStatusResponse.class);
    }

    @Getter
    @Setter
    public static class Data {
        /**
         * A missing key leaves the default false.
         */
        private boolean status;
    }
}
