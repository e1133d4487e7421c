/*
 * String constants for session states, stored in SessionInfo.status, where STAND_BY is the
 * default. As Strings they are compared by equals.
 */
package cn.alteza.stzsdk.entity.session;

public class SessionState {
    /**
     * 待机，空闲
     */
    public static final String STAND_BY = "STAND_BY";

    /**
     * 响铃状态
     */
    public static final String RINGING = "RINGING";

    /**
     * 拨号的状态
     */
    public static final String CALLING = "CALLING";

    /**
     * 连接中的状态
     */
    public static final String CONNECTING = "CONNECTING";

    /**
     * 已连接的状态
     */
    public static final String CONNECTED = "CONNECTED";


}
