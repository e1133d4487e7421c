package cn.alteza.stzapp.event;

import cn.alteza.stzapp.entity.UserInfo;

/**
 * Fresh user info arrived from the server.
 */
public class STZClientUserInfoUpdateEvent extends BaseEvent {
    public final UserInfo userInfo;

    public STZClientUserInfoUpdateEvent(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
