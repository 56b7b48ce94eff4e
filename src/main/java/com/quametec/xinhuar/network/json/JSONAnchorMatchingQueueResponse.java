/*
 * Maps the matching queue response: the shared code and msg plus the queue data object, read
 * through the base parse helper.
 */
package com.quametec.xinhuar.network.json;

import com.quametec.xinhuar.data.AnchorMatchingQueueData;

import lombok.Getter;
import lombok.Setter;

/**
 * anchorMathingOpen/Info: the matching queue.
 */
@Getter
@Setter
public class JSONAnchorMatchingQueueResponse extends JSONBaseResponse {
    private AnchorMatchingQueueData data;

    public static JSONAnchorMatchingQueueResponse parseJSON(String s) {
        return parse(s, JSONAnchorMatchingQueueResponse.class);
    }
}
