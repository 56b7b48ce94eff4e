package com.quametec.xinhuar.manager;

import com.alibaba.fastjson.annotation.JSONField;
import com.quametec.xinhuar.data.UserPreviewData;

import java.util.ArrayList;

public class RecommendManager {

    private static RecommendManager instance;

    private ArrayList<UserPreviewData> mUserPreviewData;

    public static RecommendManager getInstance(){
        return instance;
    }

    /**
     * The list is not initialised, so getmUserPreviewData returns null until the setter runs.
     */
    public RecommendManager(){
        instance = this;
    }

    public ArrayList<UserPreviewData> getmUserPreviewData(){
        return mUserPreviewData;
    }

    @JSONField(name = "list")
    public void setmUserPreviewData(ArrayList<UserPreviewData> data){
        mUserPreviewData = data;
    }

}
