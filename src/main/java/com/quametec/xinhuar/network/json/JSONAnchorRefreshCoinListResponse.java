/*
 * Maps the anchor income records response: code and msg plus a data object whose JSON "list" array
 * fills coinDataList.
 */
package com.quametec.xinhuar.network.json;

import com.alibaba.fastjson.annotation.JSONField;
import com.quametec.xinhuar.data.AnchorRefreshCoinData;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * anchorGetIncomePageData: the income records.
 */
@Getter
@Setter
public class JSONAnchorRefreshCoinListResponse extends JSONBaseResponse {
    private Data data;

    public static JSONAnchorRefreshCoinListResponse parseJSON(String s) {
        return parse(s, JSONAnchorRefreshCoinListResponse.class);
    }

    @Getter
    @Setter
    public static class Data {
        /**
         * The key in the body is "list"; only the Java field name differs.
         */
        @JSONField(name = "list")
        private List<AnchorRefreshCoinData> coinDataList;
    }
}
