// Stand-in for the IM SDK's TIMElem (no registry serves it): one part of a message.
package com.tencent.imsdk;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
