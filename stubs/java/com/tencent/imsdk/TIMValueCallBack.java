// Stand-in for the IM SDK's TIMValueCallBack (no registry serves it).
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T value);
}
