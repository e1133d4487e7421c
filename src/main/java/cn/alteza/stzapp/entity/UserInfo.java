/*
 * Holds a logged-in user's profile: name, avatar and sex, address, phone and WeChat binding, call
 * counters, video, IM and voice accounts and URLs, dialect and level. It is a plain holder with
 * getters and setters; the one computed value is the masked phone number. MeFragment reads the
 * nickname, avatar, both counters and both binding flags to fill its screen and to decide whether
 * the settings red dot shows.
 */
package cn.alteza.stzapp.entity;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class UserInfo {
    private String avatar = null;
    private String nickName = null;
    private String sex = null;
    private AddressEntity address = null;

    /**
     * Boxed and defaulted to false; MeFragment combines this flag with bindedWechat using &&,
     * which unboxes both, so passing null to a setter makes that check throw, and the fragment's
     * catch logs it.
     */
    private Boolean bindedPhone = false;
    /**
     * Starts as "" rather than null, so getHideBindedPhoneNum sees an empty value and returns ""
     * until a number is set.
     */
    private String bindedPhoneNum = "";

    private Boolean bindedWechat = false;
    private String wechatName = "";

    private String natureSign = null;
    private String chineseCommonSign = null;
    private List<AddressEntity> areaSignList = null;
    /**
     * Both counters may stay null; MeFragment then shows "0" instead of the number.
     */
    private Long callTimes = null;
    private Long connectedTimes = null;

    /**
     * These account, signature and URL strings default to "" rather than null, so readers get an
     * empty string when the server never sent them.
     */
    private String videoCloudType = "";
    private String trtcAccount = "";
    private String trtcUserSig = "";
    private String imAccount = "";
    private String imUserSig = "";

    private String voiceDictationCloudType = "";
    private String voiceIatAuthUrl = "";
    private String voiceTtsAuthUrl = "";

    private String wordToVoiceDialect = "";

    /**
     * Defaults to 0 but is boxed, so setLevel(null) leaves a null that unboxing callers would trip
     * on.
     */
    private Integer level = 0;

    public AddressEntity getAddress() {
        return address;
    }

    public List<AddressEntity> getAreaSignList() {
        return areaSignList;
    }

    public String getAvatar() {
        return avatar;
    }

    public Boolean getBindedPhone() {
        return bindedPhone;
    }

    public String getBindedPhoneNum() {
        return bindedPhoneNum;
    }

    public Boolean getBindedWechat() {
        return bindedWechat;
    }

    public Long getCallTimes() {
        return callTimes;
    }

    public String getChineseCommonSign() {
        return chineseCommonSign;
    }

    public Long getConnectedTimes() {
        return connectedTimes;
    }

    /**
     * Masks the middle four digits of an 11-character number, e.g. "12345678901" keeps
     * substring(0,3) "123" and substring(7,11) "8901" to give "123xxxx8901". A null, empty or
     * other-length value (say a 13-character number with a country prefix) returns "" instead.
     */
    public String getHideBindedPhoneNum() {
        try {
            if (TextUtils.isEmpty(bindedPhoneNum) || bindedPhoneNum.length() != 11)
                return "";
            return bindedPhoneNum.substring(0, 3) + "xxxx" + bindedPhoneNum.substring(7, 11);
        } catch (Exception e) {
            // The length check already rules out a bad substring, so this catch only logs and
            // falls through to the empty result.
            Log.e("UserInfo", "getHideBindedPhoneNum: ", e);
        }
        return "";
    }

    public String getImAccount() {
        return imAccount;
    }

    public String getImUserSig() {
        return imUserSig;
    }

    public Integer getLevel() {
        return level;
    }

    public String getNatureSign() {
        return natureSign;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSex() {
        return sex;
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

    public String getWechatName() {
        return wechatName;
    }

    public String getWordToVoiceDialect() {
        return wordToVoiceDialect;
    }

    public void setAddress(AddressEntity address) {
        this.address = address;
    }

    public void setAreaSignList(List<AddressEntity> areaSignList) {
        this.areaSignList = areaSignList;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBindedPhone(Boolean bindedPhone) {
        this.bindedPhone = bindedPhone;
    }

    public void setBindedPhoneNum(String bindedPhoneNum) {
        this.bindedPhoneNum = bindedPhoneNum;
    }

    public void setBindedWechat(Boolean bindedWechat) {
        this.bindedWechat = bindedWechat;
    }

    public void setCallTimes(Long callTimes) {
        this.callTimes = callTimes;
    }

    public void setChineseCommonSign(String chineseCommonSign) {
        this.chineseCommonSign = chineseCommonSign;
    }

    public void setConnectedTimes(Long connectedTimes) {
        this.connectedTimes = connectedTimes;
    }

    public void setImAccount(String imAccount) {
        this.imAccount = imAccount;
    }

    public void setImUserSig(String imUserSig) {
        this.imUserSig = imUserSig;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setNatureSign(String natureSign) {
        this.natureSign = natureSign;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSex(String sex) {
        this.sex = sex;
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

    public void setWechatName(String wechatName) {
        this.wechatName = wechatName;
    }

    public void setWordToVoiceDialect(String wordToVoiceDialect) {
        this.wordToVoiceDialect = wordToVoiceDialect;
    }
}
