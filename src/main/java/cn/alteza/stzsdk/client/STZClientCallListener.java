package cn.alteza.stzsdk.client;

/**
 * Outcome of STZClient.call: onSuccess just before the call screen opens, onFail with the server's
 * code and message (1001 when the call is refused).
 */
public interface STZClientCallListener {
    void onSuccess();

    void onFail(STZClientError error);
}
