package cn.alteza.stzsdk.client;

/**
 * Events the SDK reports to STZClientListener.onEvent.
 */
public class STZCEvents {
    /**
     * A call with the interpreter has ended.
     */
    public static final STZClientEvent STZ_EVT_TRANS_FINISH = new STZClientEvent(1);
}
