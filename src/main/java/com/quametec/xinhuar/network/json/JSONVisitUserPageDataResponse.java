package com.quametec.xinhuar.network.json;

import com.quametec.xinhuar.data.VisitUserPageData;

import lombok.Getter;
import lombok.Setter;

/**
 * getVisitUserPageData: the visited anchor's page (code 10061 = visit quota used up).
 */
@Getter
@Setter
public class JSONVisitUserPageDataResponse extends JSONBaseResponse {
    private VisitUserPageData data;

    public static JSONVisitUserPageDataResponse parseJSON(String s) {
        return parse(s, JSONVisitUserPageDataResponse.class);
    }
}
