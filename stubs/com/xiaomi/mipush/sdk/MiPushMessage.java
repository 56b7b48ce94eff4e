// Stand-in for the Xiaomi MiPush SDK 3.x (com.xiaomi.mipush.sdk.MiPushMessage): a pushed message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

/**
 * Only content and extras are kept here; the SDK's message also has an id, title and description.
 */
public class MiPushMessage implements Serializable {
    private final String mContent;
    private final Map<String, String> mExtra;

    MiPushMessage(String content, Map<String, String> extra) {
        mContent = content;
        mExtra = extra;
    }

    public String getContent() {
        return mContent;
    }

    public Map<String, String> getExtra() {
        return mExtra;
    }

    @Override
    public String toString() {
        return "content={" + mContent + "}, extra={" + mExtra + "}";
    }
}
