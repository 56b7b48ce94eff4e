package com.quametec.xinhuar.manager;

import com.alibaba.fastjson.annotation.JSONField;
import com.quametec.xinhuar.data.UserPreviewData;

import java.util.ArrayList;

/**
 * Filled by fastjson from the "list" key. getInstance returns null until one is constructed, and
 * the most recent construction wins.
 */
public class NewcomersManager {

    private static NewcomersManager instance;

    private ArrayList<UserPreviewData> mUserPreviewData;

    public static NewcomersManager getInstance(){
        return instance;
    }

    public NewcomersManager(){
        instance = this;

        // Starts empty, so the getter returns a list until the setter stores something else.
        mUserPreviewData = new ArrayList<>();
    }

    public ArrayList<UserPreviewData> getmUserPreviewData(){
        return mUserPreviewData;
    }

    @JSONField(name = "list")
    public void setmUserPreviewData(ArrayList<UserPreviewData> data){
        mUserPreviewData = data;
    }

}
