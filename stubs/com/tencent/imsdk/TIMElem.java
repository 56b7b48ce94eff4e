// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMElem: one element of a message, and its form on the
// IM relay ({"type":"text"|"custom"|"sound",...}). A sound element keeps the relay's path and duration.
package com.tencent.imsdk;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public class TIMElem {
    private final TIMElemType type;
    private String path;
    private int duration;

    TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }

    JSONObject toRelay() {
        JSONObject o = new JSONObject();
        o.put("type", "sound");
        o.put("path", path);
        o.put("duration", duration);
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
                TIMElem sound = new TIMElem(TIMElemType.Sound);
                sound.path = o.getString("path");
                sound.duration = o.getIntValue("duration");
                return sound;
            default:
                return null;
        }
    }
}
