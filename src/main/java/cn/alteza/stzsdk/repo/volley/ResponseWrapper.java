package cn.alteza.stzsdk.repo.volley;

/**
 * The server's reply envelope {"code":int,"message":string,"data":...}, filled by Gson. Code 0 is
 * success.
 */
public class ResponseWrapper<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
