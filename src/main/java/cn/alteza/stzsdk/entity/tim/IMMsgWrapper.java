package cn.alteza.stzsdk.entity.tim;

/**
 * The common part of the IM command messages {type, data}: the type (a TimRepo command such as
 * HANGUP, SESSION_INFO or JOIN) says which message class the same JSON is then read as.
 */
public class IMMsgWrapper {
    private String type;

    public IMMsgWrapper() {
    }

    public String getType() {
        return type;
    }
}
