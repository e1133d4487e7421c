/*
 * Holds one frame of captured audio with its volume and three state flags. The constructor sets
 * only volume and data, so vTag starts as NORMAL and isBreak and isMute start false until their
 * setters are called.
 */
package cn.alteza.stzsdk.entity.ifly;

public class IflyAdjustedAudioPiece {

    /**
     * 音量值->表示这一帧的音量
     */
    private int volume = 0;

    /**
     * 音频数据
     */
    private byte[] data = null;

    /**
     * 是否进入到闲置的阶段
     * true -> 前端采集到的数据处不处在休息中状态
     */
    private boolean isBreak = false;

    /**
     * Tags a piece with one of two segment kinds. Only the vTag field uses it.
     */
    public enum V_TAG {
        //静音区段
        FINISH,

        //正常模式下的音频区段
        NORMAL
    }

    /**
     * 区分这个音频片段的类型
     * 静音区段，正常区段...
     */
    private V_TAG vTag = V_TAG.NORMAL;

    /**
     * 是否静音
     */
    private boolean isMute = false;

    /**
     * The array is kept by reference and not copied, so changes the caller makes to it later show
     * through getData.
     */
    public IflyAdjustedAudioPiece(int volume,byte[] data){
        this.volume = volume;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getVolume() {
        return volume;
    }

    public V_TAG getvTag() {
        return vTag;
    }

    public boolean isBreak() {
        return isBreak;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setBreak(boolean aBreak) {
        isBreak = aBreak;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setvTag(V_TAG vTag) {
        this.vTag = vTag;
    }
}
