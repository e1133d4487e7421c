/*
 * Describes an available app upgrade: target package name, an integer version with a separate
 * display string, a download URL, a confirm code and an uninsatll flag. Defaults are false, 0 or
 * empty strings, so every getter except getPackageName returns a non-null value until a setter
 * stores null.
 */
package cn.alteza.stzsdk.entity;

public class UpgradeEntity {

    private boolean uninsatll = false;

    /**
     * packageName is the only field whose default is null.
     */
    private String packageName = null;

    //真实的版本数
    private int version = 0;

    //显示的版本号
    private String showVersion = "";

    //下载地址
    private String url = "";

    //升级码
    private String confirmCode = "";


    public String getConfirmCode() {
        return confirmCode;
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

    public void setConfirmCode(String confirmCode) {
        this.confirmCode = confirmCode;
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
