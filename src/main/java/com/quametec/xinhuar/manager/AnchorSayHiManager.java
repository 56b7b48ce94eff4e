/*
 * Holds a list of greeting strings that fastjson fills from the JSON key data through
 * setmSayHiList; each construction, parsing included, becomes the object getInstance returns,
 * which is null before any.
 */
package com.quametec.xinhuar.manager;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class AnchorSayHiManager {

    private static AnchorSayHiManager instance;

    private List<String> mSayHiList;

    public AnchorSayHiManager(){
        instance = this;
    }

    public List<String> getmSayHiList() {
        return mSayHiList;
    }


    @JSONField(name = "data")
    public void setmSayHiList(List<String> sayHiList) {
        this.mSayHiList = sayHiList;
    }


    public static AnchorSayHiManager getInstance() {
        return instance;
    }

}
