/*
 * Wraps a banner request's answer: a numeric code, a message and the list of BannerData items,
 * each of which holds a type and its image data.
 */
package cn.alteza.stzapp.entity;

import java.util.List;

public class BannerResponse {
    private String message;
    private int code;
    /**
     * Stays null until setBannerList is called, so callers that iterate it must handle null as
     * well as an empty list.
     */
    private java.util.List<BannerData> bannerList;

    public java.util.List<BannerData> getBannerList() {
        return bannerList;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setBannerList(List<BannerData> bannerList) {
        this.bannerList = bannerList;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
