/*
 * Holds previews of followed users, which fastjson fills from the JSON "list" field through the
 * setter; getInstance returns the last instance constructed, and the list is null until set.
 */
package com.quametec.xinhuar.manager;

import com.alibaba.fastjson.annotation.JSONField;
import com.quametec.xinhuar.data.UserPreviewData;

import java.util.ArrayList;

public class FollowManager {
    private static FollowManager instance;
    private ArrayList<UserPreviewData> mUserPreviewData;
    public static FollowManager getInstance () {
        return instance;
    }
    public FollowManager () {
        instance = this;
    }
    public ArrayList<UserPreviewData> getmUserPreviewData() {
        return mUserPreviewData;
    }
    @JSONField(name = "list")
    public void setmUserPreviewData(ArrayList<UserPreviewData> mUserPreviewData) {
        this.mUserPreviewData = mUserPreviewData;
    }
}
