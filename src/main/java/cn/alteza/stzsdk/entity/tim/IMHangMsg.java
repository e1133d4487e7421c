package cn.alteza.stzsdk.entity.tim;

/**
 * HANGUP command from the interpreter's side: the session it ends.
 */
public class IMHangMsg extends IMMsgWrapper {
    private IMHangMsgInner data;

    public IMHangMsg() {
    }

    public IMHangMsgInner getData() {
        return data;
    }

    public static class IMHangMsgInner {
        private String sessionId;

        public IMHangMsgInner() {
        }

        public String getSessionId() {
            return sessionId;
        }
    }
}
