/*
 * Holds the list of video prices that fastjson fills from the JSON "data" field; getInstance
 * returns the last instance constructed, and the list is null until set.
 */
package com.quametec.xinhuar.manager;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ConfigVideoPriceManager {
    private static ConfigVideoPriceManager instance;
    public static ConfigVideoPriceManager getInstance () {
        return instance;
    }
    public ConfigVideoPriceManager () {
        instance = this;
    }
    private List<Integer> priceList;
    public List<Integer> getPriceList() {
        return priceList;
    }
    @JSONField(name = "data")
    public void setPriceList(List<Integer> priceList) {
        this.priceList = priceList;
    }
}
