/*
 * Holds a pool of users, a list of tips and an address fetched by load, and hands out users at
 * random and tips in turn. load requests the data, parses the whole reply with fastjson into a new
 * object through the dataList, tips and addr setters, and makes it the shared instance before
 * calling the callback. The lists are null until then, so callers wait for onLoadComplete before
 * drawing users or tips.
 */
package com.quametec.xinhuar.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.example.kaylyun.material.data.ChancedToMeetUserData;
import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONChanceToMeetList;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

public class ChancedToMeetManager {

    private static ChancedToMeetManager instance;
    private Random                      mRandom;
    private ArrayList<ChancedToMeetUserData> mUserList;
    private ArrayList<String> mTipsList;
    private int                         mTipsIndex;
    private String  mAddress;

    public ChancedToMeetManager(){
        instance = this;
        mRandom = new Random();
        mTipsIndex = 0;
    }

    public static ChancedToMeetManager getInstance(){
        return instance;
    }

    public void addUser(ChancedToMeetUserData userData){
        // mUserList is null until setUserList runs, so adding before a load throws
        // NullPointerException.
        mUserList.add(userData);
    }

    /**
     * Draws an index in [0, size). Each pick is removed, so no user repeats. An empty list makes
     * nextInt throw IllegalArgumentException.
     */
    public ChancedToMeetUserData randomUserData(){
        int rIndex = mRandom.nextInt(mUserList.size());
        ChancedToMeetUserData userData = mUserList.get(rIndex);
        mUserList.remove(rIndex);
        return userData;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * Despite the name, tips come back in order and wrap: with three tips, calls return indexes 0,
     * 1, 2, 0. An empty list gives a fixed fallback text.
     */
    public String getRandomTips(){
        if(mTipsList.size()==0){
            return "来呀，追我呀~";
        }
        if(mTipsIndex>=mTipsList.size()){
            mTipsIndex = 0;
        }
        return mTipsList.get(mTipsIndex++);
    }

    @JSONField(name = "dataList")
    public void setUserList(List<ChancedToMeetUserData> list){
        // The cast needs an ArrayList; any other List implementation throws ClassCastException
        // here.
        mUserList = (ArrayList<ChancedToMeetUserData>)list;
    }

    @JSONField(name = "tips")
    public void setTipsList(List<String> list) {
        mTipsList = (ArrayList<String>)list;
    }

    @JSONField(name = "addr")
    public void setAddress(String addr) {
        mAddress = addr;
    }

    public interface  OnLoadCallback{
        void onLoadComplete();
        void onLoadError();
    }

    public static void load(OnLoadCallback callback){
        Api.getChancedToMeet(new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                instance = JSON.parseObject(s, ChancedToMeetManager.class);
                callback.onLoadComplete();
            }

            @Override
            public void onCacheSuccess(String s, Call call) {
                JSONChanceToMeetList gacData = JSON.parseObject(s, JSONChanceToMeetList.class);
                // A cache hit also replaces the instance and completes, so when both the cache and
                // the network succeed, onLoadComplete runs twice.
                instance = JSON.parseObject(s, ChancedToMeetManager.class);
                callback.onLoadComplete();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                callback.onLoadError();
            }
        });
    }
}
