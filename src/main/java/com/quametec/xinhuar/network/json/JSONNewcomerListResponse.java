/*
 * Maps a newcomer list response, whose data object is built directly as a NewcomersManager by the
 * base parse helper.
 */
package com.quametec.xinhuar.network.json;

import com.quametec.xinhuar.manager.NewcomersManager;

import lombok.Setter;

/**
 * data {"list":[UserPreviewData...]} builds the NewcomersManager singleton.
 */
@Setter
public class JSONNewcomerListResponse extends JSONBaseResponse {
    private NewcomersManager data;

    public static JSONNewcomerListResponse parseJSON(String s) {
        return parse(s, JSONNewcomerListResponse.class);
    }
}
