/*
 * Holds per-session service settings: the video cloud type, account and signature pairs for video
 * and messaging, the voice dictation type with separate Iat and Tts authorization URLs, and a
 * word-to-voice dialect. Every field starts as an empty string, so getters return non-null unless
 * a setter stores null.
 */
package cn.alteza.stzsdk.entity;

public class SessionAccountEntity {

    /**
     * Empty-string defaults let callers test with isEmpty() without a null check, as long as no
     * setter stores null.
     */
    private String videoCloudType = "";
    private String trtcAccount = "";
    private String trtcUserSig = "";
    private String imAccount = "";
    private String imUserSig = "";

    /**
     * Voice settings carry two authorization URLs, voiceIatAuthUrl and voiceTtsAuthUrl, where
     * CallResponse has one voiceAuthUrl.
     */
    private String voiceDictationCloudType = "";
    private String voiceIatAuthUrl = "";
    private String voiceTtsAuthUrl = "";

    /**
     * Dialect value for word-to-voice output, empty by default.
     */
    private String wordToVoiceDialect = "";

    public String getImAccount() {
        return imAccount;
    }

    public String getImUserSig() {
        return imUserSig;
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

    public String getVoiceDictationCloudType() {
        return voiceDictationCloudType;
    }

    public String getVoiceIatAuthUrl() {
        return voiceIatAuthUrl;
    }

    public String getVoiceTtsAuthUrl() {
        return voiceTtsAuthUrl;
    }

    public String getWordToVoiceDialect() {
        return wordToVoiceDialect;
    }

    public void setImAccount(String imAccount) {
        this.imAccount = imAccount;
    }

    public void setImUserSig(String imUserSig) {
        this.imUserSig = imUserSig;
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

    public void setVoiceDictationCloudType(String voiceDictationCloudType) {
        this.voiceDictationCloudType = voiceDictationCloudType;
    }

    public void setVoiceIatAuthUrl(String voiceIatAuthUrl) {
        this.voiceIatAuthUrl = voiceIatAuthUrl;
    }

    public void setVoiceTtsAuthUrl(String voiceTtsAuthUrl) {
        this.voiceTtsAuthUrl = voiceTtsAuthUrl;
    }

    public void setWordToVoiceDialect(String wordToVoiceDialect) {
        this.wordToVoiceDialect = wordToVoiceDialect;
    }
}
