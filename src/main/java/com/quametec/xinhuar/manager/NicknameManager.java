package com.quametec.xinhuar.manager;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Nicknames for the purchase tickers. Filled by fastjson from the base-data config's "data" array;
 * the constructor registers the instance, so getInstance() is null before parsing.
 */
public class NicknameManager {
    private static NicknameManager instance;

    private List<String> data;

    public NicknameManager() {
        instance = this;
    }

    public static NicknameManager getInstance() {
        return instance;
    }

    public List<String> getData() {
        return data;
    }

    @JSONField(name = "data")
    public void setData(List<String> data) {
        this.data = data;
    }
}
