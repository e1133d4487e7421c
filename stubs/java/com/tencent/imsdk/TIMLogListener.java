// Stand-in for the IM SDK's TIMLogListener (no registry serves it).
package com.tencent.imsdk;

public interface TIMLogListener {
    void log(int level, String tag, String msg);
}
