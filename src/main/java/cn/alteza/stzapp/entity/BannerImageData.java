/*
 * Holds one banner image: the URL of the picture and the Redirect object for where a tap on it
 * leads.
 */
package cn.alteza.stzapp.entity;

public class BannerImageData {
    private String url;
    private Redirect redirect;

    public Redirect getRedirect() {
        return redirect;
    }

    public String getUrl() {
        return url;
    }

    public void setRedirect(Redirect redirect) {
        this.redirect = redirect;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
