package cn.alteza.stzsdk.client;

/**
 * An event reported by the SDK. Compare codes with the STZCEvents constants.
 */
public class STZClientEvent {
    private int code;

    public STZClientEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
