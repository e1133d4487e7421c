package cn.alteza.stzapp.event;

/**
 * WeChat granted binding to the logged-in account; code is the auth code to send to the server.
 */
public class STZClientWxBindEvent extends BaseEvent {
    public final String code;

    public STZClientWxBindEvent(String code) {
        this.code = code;
    }
}
