package cn.alteza.stzsdk.repo.volley;

/**
 * A failed request: the server's code and message, an HTTP status and body, or -1 for a local
 * failure.
 */
public class ErrorEntity {
    private int code;
    private String msg;

    public ErrorEntity(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "ErrorEntity{code=" + code + ", msg='" + msg + "'}";
    }
}
