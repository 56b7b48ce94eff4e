/*
 * Maps a follow list response, whose data object is built directly as a FollowManager by the base
 * parse helper.
 */
package com.quametec.xinhuar.network.json;

import com.quametec.xinhuar.manager.FollowManager;

import lombok.Setter;

/**
 * data {"list":[UserPreviewData...]} builds the FollowManager singleton.
 */
@Setter
public class JSONFollowListResponse extends JSONBaseResponse {
    private FollowManager data;

    public static JSONFollowListResponse parseJSON(String s) {
        return parse(s, JSONFollowListResponse.class);
    }
}
