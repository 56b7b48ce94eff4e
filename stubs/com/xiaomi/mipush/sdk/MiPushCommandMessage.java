// Stand-in for the Xiaomi MiPush SDK 3.x (com.xiaomi.mipush.sdk.MiPushCommandMessage): a command result.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * Unlike the SDK's class, no category is kept, only command, arguments, result code and reason.
 */
public class MiPushCommandMessage implements Serializable {
    private final String mCommand;
    private final List<String> mCommandArguments;
    private final long mResultCode;
    private final String mReason;

    MiPushCommandMessage(String command, List<String> commandArguments, long resultCode, String reason) {
        mCommand = command;
        mCommandArguments = commandArguments;
        mResultCode = resultCode;
        mReason = reason;
    }

    public String getCommand() {
        return mCommand;
    }

    public List<String> getCommandArguments() {
        return mCommandArguments;
    }

    public long getResultCode() {
        return mResultCode;
    }

    public String getReason() {
        return mReason;
    }

    @Override
    public String toString() {
        return "command={" + mCommand + "}, resultCode={" + mResultCode + "}, reason={" + mReason
                + "}, commandArguments={" + mCommandArguments + "}";
    }
}
