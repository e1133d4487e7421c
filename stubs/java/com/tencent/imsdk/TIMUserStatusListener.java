// Stand-in for the IM SDK's TIMUserStatusListener (no registry serves it).
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
