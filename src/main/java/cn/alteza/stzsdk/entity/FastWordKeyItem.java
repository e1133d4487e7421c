/*
 * Describes one entry of a quick-phrase keyboard as a Serializable tree. Each item has an id, text
 * content, a type, a button label and a background colour. An item may hold a nested contentList
 * of further items.
 */
package cn.alteza.stzsdk.entity;

import java.io.Serializable;
import java.util.List;

public class FastWordKeyItem implements Serializable {

    private String keyItemId = null;
    private String content = null;

    //按钮的背景色和文字
    private String bgColor = null;
    private String btnContent = null;

    /**
     * type is a free-form string with no values checked here.
     */
    private String type = null;

    /**
     * Children use this same class, so items can nest to any depth; null means no children.
     */
    private List<FastWordKeyItem> contentList = null;

    public String getBgColor() {
        return bgColor;
    }

    public String getBtnContent() {
        return btnContent;
    }

    public String getContent() {
        return content;
    }

    public List<FastWordKeyItem> getContentList() {
        return contentList;
    }

    public String getKeyItemId() {
        return keyItemId;
    }

    public String getType() {
        return type;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setBtnContent(String btnContent) {
        this.btnContent = btnContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentList(List<FastWordKeyItem> contentList) {
        this.contentList = contentList;
    }

    public void setKeyItemId(String keyItemId) {
        this.keyItemId = keyItemId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
