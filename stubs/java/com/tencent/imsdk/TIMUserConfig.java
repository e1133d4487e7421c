// Stand-in for the IM SDK's TIMUserConfig (no registry serves it): keeps the user-level listeners and options.
package com.tencent.imsdk;

/**
 * In this stub the listeners set here are only stored and never called, unlike the SDK, which
 * reports through them.
 */
public class TIMUserConfig {
    TIMUserStatusListener userStatusListener;
    TIMConnListener connectionListener;
    TIMGroupEventListener groupEventListener;
    TIMRefreshListener refreshListener;
    boolean storageDisabled;
    boolean readReceiptEnabled;

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        this.userStatusListener = listener;
        return this;
    }

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        this.connectionListener = listener;
        return this;
    }

    public TIMUserConfig setGroupEventListener(TIMGroupEventListener listener) {
        this.groupEventListener = listener;
        return this;
    }

    public TIMUserConfig setRefreshListener(TIMRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    public TIMUserConfig disableStorage() {
        this.storageDisabled = true;
        return this;
    }

    public TIMUserConfig enableReadReceipt(boolean enable) {
        this.readReceiptEnabled = enable;
        return this;
    }
}
