// Stand-in for the IM SDK's TIMSdkConfig (no registry serves it): keeps the app id and where the SDK's log goes.
package com.tencent.imsdk;

public class TIMSdkConfig {
    final int sdkAppId;
    TIMLogListener logListener;
    int logLevel;

    public TIMSdkConfig(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public TIMSdkConfig setLogListener(TIMLogListener listener) {
        this.logListener = listener;
        return this;
    }

    public TIMSdkConfig setLogLevel(int level) {
        this.logLevel = level;
        return this;
    }
}
