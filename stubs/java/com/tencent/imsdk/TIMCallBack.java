// Stand-in for the IM SDK's TIMCallBack (no registry serves it).
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
