package cn.alteza.stzapp.event;

import cn.alteza.stzsdk.client.STZClientEvent;

/**
 * An event reported by the SDK client, such as the end of a call.
 */
public class STZClientEventEvent extends BaseEvent {
    public final STZClientEvent event;

    public STZClientEventEvent(STZClientEvent event) {
        this.event = event;
    }
}
