package com.quametec.xinhuar.network.json;

import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.AnchorEditManager;

import lombok.Setter;

/**
 * Sign-in: data builds the AccountManager singleton, anchor (anchors only) the AnchorEditManager.
 */
@Setter
public class JSONLoginResponse extends JSONBaseResponse {
    private AccountManager data;
    private AnchorEditManager anchor;

    public static JSONLoginResponse parseJSON(String s) {
        return parse(s, JSONLoginResponse.class);
    }
}
