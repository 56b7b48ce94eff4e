/*
 * Maps the account state returned after a purchase: coin balance, account type and VIP expiry.
 */
package com.quametec.xinhuar.network.json;

import lombok.Getter;
import lombok.Setter;

/**
 * updageAccountStatus: the account state after a purchase (deliberately not AccountManager).
 */
@Getter
@Setter
public class JSONUpdateAccountStatusResponse extends JSONBaseResponse {
    private Data data;

    public static JSONUpdateAccountStatusResponse parseJSON(String s) {
        return parse(s, JSONUpdateAccountStatusResponse.class);
    }

    @Getter
    @Setter
    public static class Data {
        private int coin;
        private int accountType;
        /**
         * Sent as an integer under the lowercase key "vipexpiretime", which matches the field name
         * as written.
         */
        private int vipexpiretime;
    }
}
