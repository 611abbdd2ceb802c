package com.jallenor.cn.response;

import java.util.ArrayList;

/**
 * A day of the delivery time picker with its time slots.
 */
public class ProvinceModel {
    private String name;
    private ArrayList<String> cityList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<String> cityList) {
        this.cityList = cityList;
    }
}
