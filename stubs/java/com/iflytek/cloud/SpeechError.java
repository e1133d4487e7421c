// Stand-in for the speech SDK's SpeechError (no registry serves it): an error code and its description.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int code;
    private final String description;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public int getErrorCode() {
        return code;
    }

    /**
     * @param withCode whether the error code follows the description
     */
    public String getPlainDescription(boolean withCode) {
        return withCode ? description + "(错误码:" + code + ")" : description;
    }
}
