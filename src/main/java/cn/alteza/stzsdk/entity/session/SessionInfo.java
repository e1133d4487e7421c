/*
 * Serializable state of one call session: room, session and group ids, a status string, translator
 * and organization details, a time and a calling id. The defaults mark an unset session: roomId is
 * -1, the strings are empty, status is STAND_BY, time is 0 and the nested objects are new.
 * setStatus accepts any string, so nothing here restricts status to the SessionState constants.
 * Both nested types implement Serializable, so the whole object can go through Java serialization.
 */
package cn.alteza.stzsdk.entity.session;

import java.io.Serializable;

public class SessionInfo implements Serializable {
    /**
     * roomId is a boxed Integer, so setRoomId(null) is allowed, and code that unboxes getRoomId
     * must then handle null.
     */
    private Integer roomId = -1;
    private String sessionId = "";
    private String groupId = "";
    private String status = SessionState.STAND_BY;
    /**
     * The nested objects are created at construction, so their getters return non-null until a
     * setter stores null.
     */
    private TransInfo transInfo = new TransInfo();
    private OrganizationInfo organizationInfo = new OrganizationInfo();

    private Long time = 0L;

    private String callingId = "";

    public SessionInfo() {
    }

    public String getCallingId() {
        return callingId;
    }

    public String getGroupId() {
        return groupId;
    }

    public OrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getStatus() {
        return status;
    }

    public Long getTime() {
        return time;
    }

    public TransInfo getTransInfo() {
        return transInfo;
    }

    public void setCallingId(String callingId) {
        this.callingId = callingId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setOrganizationInfo(OrganizationInfo organizationInfo) {
        this.organizationInfo = organizationInfo;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setTransInfo(TransInfo transInfo) {
        this.transInfo = transInfo;
    }
}
