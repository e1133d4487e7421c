package cn.alteza.stzsdk.entity.tim;

/**
 * SESSION_INFO command: the session and its state (one of the SessionState strings).
 */
public class IMSessionInfoMsg extends IMMsgWrapper {
    private IMSessionInfoInner data;

    public IMSessionInfoMsg() {
    }

    public IMSessionInfoInner getData() {
        return data;
    }

    public static class IMSessionInfoInner {
        private String sessionId;
        private String status;

        public IMSessionInfoInner() {
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getStatus() {
            return status;
        }
    }
}
