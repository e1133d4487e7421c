/*
 * Holds the three region codes of an address (province, city and district) as strings; each stays
 * null until set.
 */
package cn.alteza.stzsdk.entity;

public class AddressEntity {

    private String provinceNum = null;
    private String cityNum = null;
    private String districtNum = null;

    public String getCityNum() {
        return cityNum;
    }

    public String getDistrictNum() {
        return districtNum;
    }

    public String getProvinceNum() {
        return provinceNum;
    }

    public void setCityNum(String cityNum) {
        this.cityNum = cityNum;
    }

    public void setDistrictNum(String districtNum) {
        this.districtNum = districtNum;
    }

    public void setProvinceNum(String provinceNum) {
        this.provinceNum = provinceNum;
    }
}
