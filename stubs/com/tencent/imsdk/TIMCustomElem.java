// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMCustomElem: a custom element (bytes, UTF-8 on the relay).
package com.tencent.imsdk;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0];

    public TIMCustomElem() {
        super(TIMElemType.Custom);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    JSONObject toRelay() {
        JSONObject o = new JSONObject();
        o.put("type", "custom");
        o.put("data", new String(data, StandardCharsets.UTF_8));
        return o;
    }
}
