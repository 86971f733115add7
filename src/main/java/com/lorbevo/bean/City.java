/*
 * Plain holder for a city's id and name, both kept as strings; setters store whatever they get,
 * null included.
 */
package com.lorbevo.bean;

public class City {

    String cityId;
    String cityName;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
