package cn.alteza.stzapp.event;

/**
 * WeChat granted a login; code is the auth code to exchange for a token.
 */
public class STZClientLoginEvent extends BaseEvent {
    public final String code;

    public STZClientLoginEvent(String code) {
        this.code = code;
    }
}
