// Stand-in for the IM SDK's TIMMessageListener (no registry serves it).
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /**
     * @return true when the messages were handled
     */
    boolean onNewMessages(List<TIMMessage> messages);
}
