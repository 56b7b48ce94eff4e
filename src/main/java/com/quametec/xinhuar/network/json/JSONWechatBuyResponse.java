package com.quametec.xinhuar.network.json;

import lombok.Getter;
import lombok.Setter;

/**
 * requestBuyWechat: the anchor's wechat and the buyer's coins and free views after it.
 */
@Getter
@Setter
public class JSONWechatBuyResponse extends JSONBaseResponse {
    private Data data;

    public static JSONWechatBuyResponse parseJSON(String s) {
        return parse(s, JSONWechatBuyResponse.class);
    }

    @Getter
    @Setter
    public static class Data {
        private String wechat;
        private int coin;
        private int wechatCanViewCount;
    }
}
