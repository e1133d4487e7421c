/*
 * Pairs a SessionInfo payload with a type string. Both start null after the no-arg constructor and
 * are filled only through the setters.
 */
package cn.alteza.stzsdk.entity.tim;

import cn.alteza.stzsdk.entity.session.SessionInfo;

/**
 * 这是IM同步到对手会话数据的封装体
 */
public class IMTransJoinMsg {
    private SessionInfo data;
    private String type;

    public IMTransJoinMsg() {
    }

    public SessionInfo getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public void setData(SessionInfo data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }
}
