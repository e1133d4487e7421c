// Stand-in for the IM SDK's TIMElemType (no registry serves it).
package com.tencent.imsdk;

public enum TIMElemType {
    Text,
    Custom
}
