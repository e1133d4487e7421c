// Stand-in for the IM SDK's TIMGroupEventListener (no registry serves it).
package com.tencent.imsdk;

public interface TIMGroupEventListener {
    void onGroupTipsEvent(TIMGroupTipsElem elem);
}
