package cn.alteza.stzapp.entity;

/**
 * Where a tap on a banner leads. Type "WEB_VIEW" opens url in the web screen under title.
 */
public class Redirect {
    private String type;
    private String url;
    private String title;

    public Redirect() {
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
