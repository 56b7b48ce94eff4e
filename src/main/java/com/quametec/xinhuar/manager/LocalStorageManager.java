/*
 * Wraps two SharedPreferences files. "userdata" holds the login token and platform, the install
 * flag, the newbie flag and a count. "robotMsg" holds per-robot flags keyed by robot id.
 * getInstance creates the single instance on first use and opens "userdata" at once, while
 * "robotMsg" opens on the first robot access. Every write goes through apply.
 */
package com.quametec.xinhuar.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.quametec.xinhuar.utils.Utils;

/**
 * SharedPreferences本地数据库管理
 * */
public class LocalStorageManager {
    private SharedPreferences mUserDataSharedPreferences;
    private SharedPreferences mRobotPreferences;

    private static LocalStorageManager instance;
    
    public static LocalStorageManager getInstance () {
        if (instance == null) {
            instance = new LocalStorageManager();
        }
        return instance;
    }
    
    public LocalStorageManager() {
        // Needs Utils.getRootContext to be ready when getInstance is first called.
        mUserDataSharedPreferences = Utils.getRootContext().getSharedPreferences("userdata", Context.MODE_PRIVATE);
    }

    /**
     * 设置Token,登录操作用
     * @param platform 登录平台
     * @param token Token自身,为null时清除
     */
    public void setToken (int platform, String token) {
        SharedPreferences.Editor editor = mUserDataSharedPreferences.edit();
        // Token and platform are written or removed together, so after setToken with null,
        // getPlatform returns 0 again.
        if (token != null) {
            editor.putInt("platform", platform);
            editor.putString("token", token);
        } else {
            editor.remove("platform");
            editor.remove("token");
        }
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // getToken right after this sees the new token.
        editor.apply();
    }

    /**
     * 没登录时返回null
     * */
    public String getToken () {
        return mUserDataSharedPreferences.getString("token", null);
    }

    /**
     * 判断是否安装过
     * */
    public boolean isInstalled () {
        return mUserDataSharedPreferences.getBoolean("installed", false);
    }

    /**
     * 设置安装过的标志
     * */
    public void setInstalled () {
        SharedPreferences.Editor editor = mUserDataSharedPreferences.edit();
        editor.putBoolean("installed", true);
        editor.apply();
    }

    /**
     * 判断是否不是新用户
     * */
    public boolean getNotNewbie () {
        return mUserDataSharedPreferences.getBoolean("notNewbie", false);
    }

    /**
     * 设置是否是新用户的字段
     * */
    public void setNewbie (boolean newbie) {
        SharedPreferences.Editor editor = mUserDataSharedPreferences.edit();
        // Stored inverted: setNewbie(true) writes notNewbie=false, so getNotNewbie returns false,
        // the same as on a fresh install.
        editor.putBoolean("notNewbie", !newbie);
        editor.apply();
    }

    /**
     * 获得雷达次数
     * */
    public int getLeidaCount () {
        return mUserDataSharedPreferences.getInt("leidaCount", 0);
    }

    /**
     * 设置雷达次数
     * */
    public void setLeidaCount (int count) {
        SharedPreferences.Editor editor = mUserDataSharedPreferences.edit();
        editor.putInt("leidaCount", count);
        editor.apply();
    }
    
    /**
     * 这个是标记机器人消息已经发送完的表
     * <p>
     *     即标记机器人消息列表是否可用
     * </p>
     * */
    public void removeRobotMsg (int id) {
        if (mRobotPreferences == null) {
            // Opened lazily with the same file name here and in robotMsgCanUse.
            mRobotPreferences = Utils.getRootContext().getSharedPreferences("robotMsg", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mRobotPreferences.edit();
        // True marks this robot's messages as used up.
        editor.putBoolean(String.valueOf(id), true);
        editor.apply();
    }

    /**
     * 获取当前状态是否可用
     * */
    public boolean robotMsgCanUse (int id) {
        if (mRobotPreferences == null) {
            mRobotPreferences = Utils.getRootContext().getSharedPreferences("robotMsg", Context.MODE_PRIVATE);
        }
        // An id never marked reads false, so every robot starts out usable.
        return !mRobotPreferences.getBoolean(String.valueOf(id), false);
    }

    /**
     * 获取令牌的平台
     * */
    public int getPlatform () {
        // 0 when no login is stored, which matches none of the LoginPlatform values.
        return mUserDataSharedPreferences.getInt("platform", 0);
    }

    public final class LoginPlatform {
        public static final int WECHAT = 1;
        public static final int TENCENT = 2;
        public static final int GUEST = 3;
    }
}
