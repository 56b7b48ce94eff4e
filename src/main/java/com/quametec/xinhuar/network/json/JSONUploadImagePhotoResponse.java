/*
 * Maps the answer to adding an anchor photo, whose data carries only the new photo's id.
 */
package com.quametec.xinhuar.network.json;

import lombok.Getter;
import lombok.Setter;

/**
 * anchorEditPhotoAdd: the new photo's id.
 */
@Getter
@Setter
public class JSONUploadImagePhotoResponse extends JSONBaseResponse {
    private Data data;

    public static JSONUploadImagePhotoResponse parseJSON(String s) {
        return parse(s, JSONUploadImagePhotoResponse.class);
    }

    @Getter
    @Setter
    public static class Data {
        private int id;
    }
}
