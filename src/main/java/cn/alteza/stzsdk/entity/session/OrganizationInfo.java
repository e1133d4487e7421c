/*
 * Serializable record of an organization's id, name and two account names, each empty by default.
 */
package cn.alteza.stzsdk.entity.session;

import java.io.Serializable;

public class OrganizationInfo implements Serializable {
    private String id = "";
    private String name = "";
    private String trtcAccount = "";
    private String imAccount = "";
}
