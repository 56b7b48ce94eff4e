package com.quametec.xinhuar.network.json;

import com.alibaba.fastjson.JSON;

import lombok.Getter;
import lombok.Setter;

/**
 * {"code":0,"msg":"","data":...}; code 0 is success. parseJSON never returns null and never throws:
 * a body that does not parse gives code -1 and msg "JSON解析失败".
 */
@Getter
@Setter
public class JSONBaseResponse {
    private int code;
    private String msg;

    public static JSONBaseResponse parseJSON(String s) {
        return parse(s, JSONBaseResponse.class);
    }

    protected static <T extends JSONBaseResponse> T parse(String s, Class<T> clazz) {
        T json = null;
        try {
            json = JSON.parseObject(s, clazz);
        } catch (Exception e) {
            // falls through to the failure instance
        }
        if (json == null) {
            try {
                json = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            json.setCode(-1);
            json.setMsg("JSON解析失败");
        }
        return json;
    }
}
