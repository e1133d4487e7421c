/*
 * Serializable translator profile with an id, a name, a voice and two account strings, used as
 * SessionInfo's transInfo.
 */
package cn.alteza.stzsdk.entity.session;

import java.io.Serializable;

/**
 * 翻译员的资料
 */
public class TransInfo implements Serializable {
    private String id = "";
    private String name = "";
    /**
     * voice is the only field with a non-empty default, so a fresh TransInfo already names a voice
     * while its other fields stay empty.
     */
    private String voice = "xiaoyu";
    private String trtcAccount = "";
    private String imAccount = "";

    public TransInfo() {
    }

    public String getId() {
        return id;
    }

    public String getImAccount() {
        return imAccount;
    }

    public String getName() {
        return name;
    }

    public String getTrtcAccount() {
        return trtcAccount;
    }

    public String getVoice() {
        return voice;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImAccount(String imAccount) {
        this.imAccount = imAccount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTrtcAccount(String trtcAccount) {
        this.trtcAccount = trtcAccount;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }
}
