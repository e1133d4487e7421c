/*
 * Carries the result of a login: the token string and two flags for whether the user is new and
 * whether a phone is bound.
 */
package cn.alteza.stzapp.entity;

public class TokenResponse {
    private String token = null;
    /**
     * The flags are boxed Booleans that start as null, so "not set" differs from false, and
     * unboxing an unset flag throws.
     */
    private Boolean newUser = null;
    private Boolean bindedPhone = null;

    public Boolean getBindedPhone() {
        return bindedPhone;
    }

    public Boolean getNewUser() {
        return newUser;
    }

    public String getToken() {
        return token;
    }

    public void setBindedPhone(Boolean bindedPhone) {
        this.bindedPhone = bindedPhone;
    }

    public void setNewUser(Boolean newUser) {
        this.newUser = newUser;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
