/*
 * Pairs a banner's type string with its image data (image URL plus redirect); BannerResponse
 * carries a list of these.
 */
package cn.alteza.stzapp.entity;

public class BannerData {
    private String type;
    private BannerImageData data;

    public BannerImageData getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public void setData(BannerImageData data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }
}
