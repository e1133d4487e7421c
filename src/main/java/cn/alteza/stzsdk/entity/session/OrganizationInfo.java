package cn.alteza.stzsdk.entity.session;

/**
 * All fields start as empty strings rather than null.
 */
public class OrganizationInfo {
    private String id = "";
    private String name = "";
    private String trtcAccount = "";
    private String imAccount = "";
}
