// Stand-in for the IM SDK's TIMConversationType (no registry serves it).
package com.tencent.imsdk;

public enum TIMConversationType {
    /** One-to-one conversation. */
    C2C
}
