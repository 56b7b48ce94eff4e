// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMTextElem: a text element.
package com.tencent.imsdk;

import com.alibaba.fastjson.JSONObject;

/**
 * A text element; toRelay gives its relay JSON form.
 */
public class TIMTextElem extends TIMElem {
    private String text = "";

    public TIMTextElem() {
        super(TIMElemType.Text);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    JSONObject toRelay() {
        JSONObject o = new JSONObject();
        o.put("type", "text");
        o.put("text", text);
        return o;
    }
}
