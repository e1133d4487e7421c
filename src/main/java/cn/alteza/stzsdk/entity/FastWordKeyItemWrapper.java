/*
 * Wraps a top-level list of quick-phrase items in one Serializable holder, and the list stays null
 * until set.
 */
package cn.alteza.stzsdk.entity;

import java.io.Serializable;
import java.util.List;

public class FastWordKeyItemWrapper implements Serializable {
    private List<FastWordKeyItem> contentList = null;

    public List<FastWordKeyItem> getContentList() {
        return contentList;
    }

    public void setContentList(List<FastWordKeyItem> contentList) {
        this.contentList = contentList;
    }
}
