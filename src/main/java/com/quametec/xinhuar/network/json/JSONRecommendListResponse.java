/*
 * Maps a recommend list response, whose data object is built directly as a RecommendManager by the
 * base parse helper.
 */
package com.quametec.xinhuar.network.json;

import com.quametec.xinhuar.manager.RecommendManager;

import lombok.Setter;

/**
 * data {"list":[UserPreviewData...]} builds the RecommendManager singleton.
 */
@Setter
public class JSONRecommendListResponse extends JSONBaseResponse {
    private RecommendManager data;

    public static JSONRecommendListResponse parseJSON(String s) {
        return parse(s, JSONRecommendListResponse.class);
    }
}
