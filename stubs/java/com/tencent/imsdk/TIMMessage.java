// Stand-in for the IM SDK's TIMMessage (no registry serves it): a list of elements and a send time.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    /** Send time in seconds, set when the message is sent or received. */
    long time;

    /**
     * @return 0, the element is always added
     */
    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    public TIMElem getElement(int index) {
        return elements.get(index);
    }

    public int getElementCount() {
        return elements.size();
    }

    /**
     * @return the send time in seconds
     */
    public long timestamp() {
        return time;
    }
}
