package cn.alteza.stzapp.event;

/**
 * The user logged out.
 */
public class STZClientLogoutEvent extends BaseEvent {
}
