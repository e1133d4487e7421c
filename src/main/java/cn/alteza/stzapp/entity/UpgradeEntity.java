/*
 * Describes one available app update: the package, an integer version to compare, the file name
 * and download URL, the version text to show, a confirm code, a description and an uninstall flag.
 */
package cn.alteza.stzapp.entity;

/**
 * app更新实体类
 */

public class UpgradeEntity {
    /**
     * Plain boolean defaulting to false, read through isUninsatll and written through
     * setUninsatll.
     */
    private boolean uninsatll=false;
    /**
     * Unlike the string fields below, which start as "", this one starts as null until
     * setPackageName is called.
     */
    private String packageName = null;  //更新app的包名
    /**
     * Starts at 0, so an entity whose version was never set compares as lower than or equal to any
     * real version number.
     */
    private int version = 0;   //检查和当前app的版本的大小
    private String apk_name = "";  //更新后的文件名称
    private String showVersion = ""; //在更新时候页面显示版本
    private String url = "";    //更新的文件地址
    private String confirmCode = "";  //更新时候的验证码
    private String desc = "";    //更新的介绍

    public String getApk_name() {
        return apk_name;
    }

    public String getConfirmCode() {
        return confirmCode;
    }

    public String getDesc() {
        return desc;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getShowVersion() {
        return showVersion;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    public boolean isUninsatll() {
        return uninsatll;
    }

    public void setApk_name(String apk_name) {
        this.apk_name = apk_name;
    }

    public void setConfirmCode(String confirmCode) {
        this.confirmCode = confirmCode;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setShowVersion(String showVersion) {
        this.showVersion = showVersion;
    }

    public void setUninsatll(boolean uninsatll) {
        this.uninsatll = uninsatll;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
