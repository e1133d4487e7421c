/*
 * Carries the province, city and district codes of an address as strings; UserInfo keeps one as
 * the user's address and a list of them as area signs.
 */
package cn.alteza.stzapp.entity;

public class AddressEntity {
    public AddressEntity(String provinceNum, String cityNum, String districtNum) {
        this.provinceNum = provinceNum;
        this.cityNum = cityNum;
        this.districtNum = districtNum;
    }

    /**
     * Java runs these null initializers before the constructor body, so the fields end up holding
     * the constructor's arguments.
     */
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
