/*
 * Maps the answer to adding an anchor video, whose data carries only the new video's id.
 */
package com.quametec.xinhuar.network.json;

import lombok.Getter;
import lombok.Setter;

/**
 * anchorEditVideoAdd: the new video's id.
 */
@Getter
@Setter
public class JSONUploadVideophotoResponse extends JSONBaseResponse {
    private Data data;

    public static JSONUploadVideophotoResponse parseJSON(String s) {
        return parse(s, JSONUploadVideophotoResponse.class);
    }

    @Getter
    @Setter
    public static class Data {
        private int id;
    }
}
