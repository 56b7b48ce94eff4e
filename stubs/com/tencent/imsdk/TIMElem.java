// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMElem: one element of a message, and its form on the
// IM relay and in the local history ({"type":"text"|"custom"|"sound",...}). The app only sends text and custom
// elements.
package com.tencent.imsdk;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public class TIMElem {
    private final TIMElemType type;

    TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }

    /** a sound element's form; the elements the app sends override it */
    JSONObject toRelay() {
        JSONObject o = new JSONObject();
        o.put("type", "sound");
        return o;
    }

    /** null for an element type the SDK does not know */
    static TIMElem fromRelay(JSONObject o) {
        switch (String.valueOf(o.getString("type"))) {
            case "text":
                TIMTextElem text = new TIMTextElem();
                text.setText(o.getString("text"));
                return text;
            case "custom":
                TIMCustomElem custom = new TIMCustomElem();
                custom.setData(String.valueOf(o.getString("data")).getBytes(StandardCharsets.UTF_8));
                return custom;
            case "sound":
                return new TIMElem(TIMElemType.Sound);
            default:
                return null;
        }
    }
}
