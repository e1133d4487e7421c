// Stand-in for the IM SDK's TIMConnListener (no registry serves it).
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
