/*
 * Maps the withdrawal records response: code and msg plus a data object whose JSON "list" array
 * fills coinDataList.
 */
package com.quametec.xinhuar.network.json;

import com.alibaba.fastjson.annotation.JSONField;
import com.quametec.xinhuar.data.AnchorRefreshMoneySaveData;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * anchorGetIncomeCollectingPageData: the withdrawal records.
 */
@Getter
@Setter
public class JSONAnchorRefreshMoneySaveListResponse extends JSONBaseResponse {
    private Data data;

    public static JSONAnchorRefreshMoneySaveListResponse parseJSON(String s) {
        return parse(s, JSONAnchorRefreshMoneySaveListResponse.class);
    }

    @Getter
    @Setter
    public static class Data {
        /**
         * Uses the same field name as the income response, although it holds withdrawal records.
         */
        @JSONField(name = "list")
        private List<AnchorRefreshMoneySaveData> coinDataList;
    }
}
