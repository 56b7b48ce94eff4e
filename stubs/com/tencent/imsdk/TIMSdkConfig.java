// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMSdkConfig: SDK app id and log options (kept, no log file).
package com.tencent.imsdk;

public class TIMSdkConfig {
    final int sdkAppId;
    boolean crashReport;
    boolean logPrint;
    TIMLogLevel logLevel;
    String logPath;

    public TIMSdkConfig(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public TIMSdkConfig enableCrashReport(boolean enable) {
        crashReport = enable;
        return this;
    }

    public TIMSdkConfig enableLogPrint(boolean enable) {
        logPrint = enable;
        return this;
    }

    public TIMSdkConfig setLogLevel(TIMLogLevel level) {
        logLevel = level;
        return this;
    }

    public TIMSdkConfig setLogPath(String path) {
        logPath = path;
        return this;
    }
}
