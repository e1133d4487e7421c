/*
 * Carries the result of starting a call: session and room identifiers, a status, a group id and a
 * time value. It also holds the video cloud type with account and signature pairs for video and
 * messaging, plus the voice dictation type and its authorization URL. Every field is a reference
 * type that stays null until set, so callers must check each value before use.
 */
package cn.alteza.stzsdk.entity;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances travel in a Bundle or Intent extra, and all field types
 * here (String, Integer, Long) are serializable too.
 */
public class CallResponse implements Serializable {

    private String sessionId = null;
    /**
     * roomId is a number while the other identifiers are strings, and null means unset.
     */
    private Integer roomId = null;
    private String status = null;
    private String groupId = null;
    private Long time = null;


    /**
     * Video and instant-messaging credentials come as account plus signature pairs, next to the
     * type of video cloud to use.
     */
    private String videoCloudType = null;
    private String trtcAccount = null;
    private String trtcUserSig = null;
    private String imAccount = null;
    private String imUserSig = null;


    /**
     * Voice dictation has a single authorization URL here, whereas SessionAccountEntity splits it
     * into two.
     */
    private String voiceDictationCloudType = null;
    private String voiceAuthUrl = null;

    public String getGroupId() {
        return groupId;
    }

    public String getImAccount() {
        return imAccount;
    }

    public String getImUserSig() {
        return imUserSig;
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

    public String getTrtcAccount() {
        return trtcAccount;
    }

    public String getTrtcUserSig() {
        return trtcUserSig;
    }

    public String getVideoCloudType() {
        return videoCloudType;
    }

    public String getVoiceAuthUrl() {
        return voiceAuthUrl;
    }

    public String getVoiceDictationCloudType() {
        return voiceDictationCloudType;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setImAccount(String imAccount) {
        this.imAccount = imAccount;
    }

    public void setImUserSig(String imUserSig) {
        this.imUserSig = imUserSig;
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

    public void setTrtcAccount(String trtcAccount) {
        this.trtcAccount = trtcAccount;
    }

    public void setTrtcUserSig(String trtcUserSig) {
        this.trtcUserSig = trtcUserSig;
    }

    public void setVideoCloudType(String videoCloudType) {
        this.videoCloudType = videoCloudType;
    }

    public void setVoiceAuthUrl(String voiceAuthUrl) {
        this.voiceAuthUrl = voiceAuthUrl;
    }

    public void setVoiceDictationCloudType(String voiceDictationCloudType) {
        this.voiceDictationCloudType = voiceDictationCloudType;
    }
}
