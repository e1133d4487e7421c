package cn.alteza.stzapp.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's bus events. Subscribers take BaseEvent and tell the kinds apart with
 * instanceof, which relies on EventBus delivering an event to subscribers of its supertypes.
 */
public class BaseEvent {

    public void post() {
        EventBus.getDefault().post(this);
    }
}
