package cn.alteza.stzapp.event;

import cn.alteza.stzsdk.client.STZClientError;

/**
 * An error reported by the SDK client, such as an expired token.
 */
public class STZClientErrorEvent extends BaseEvent {
    public final STZClientError error;

    public STZClientErrorEvent(STZClientError error) {
        this.error = error;
    }
}
