/*
 * Holds an account's remaining call duration and formats it as whole minutes.
 */
package cn.alteza.stzsdk.entity;

public class AssetEntity {

    private Long leftCallDuration = null;

    public Long getLeftCallDuration() {
        return leftCallDuration;
    }

    /**
     * Divides by 60 and floors, so 125 gives 2分钟, and zero or negative gives 0分钟. leftCallDuration
     * must be set first, since a null value cannot be unboxed.
     */
    public String getLeftTimeStr() {
        if (leftCallDuration > 0) {
            return (int) (Math.floor((float) leftCallDuration / 60)) + "分钟";
        } else {
            return "0分钟";
        }
    }

    public void setLeftCallDuration(Long leftCallDuration) {
        this.leftCallDuration = leftCallDuration;
    }
}
