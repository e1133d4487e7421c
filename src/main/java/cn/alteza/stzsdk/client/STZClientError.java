package cn.alteza.stzsdk.client;

/**
 * An error reported by the SDK: the server's code and message, or one of the STZCErrors constants.
 */
public class STZClientError {
    private int code;
    private String msg;

    public STZClientError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
