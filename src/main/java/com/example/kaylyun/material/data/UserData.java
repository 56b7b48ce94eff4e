/*
 * Mutable record behind each normal row of UserAdapter: id, icon, nickname, sign message, level,
 * coin count and online flag, with setters and getters. No values are checked, and fields left
 * unset read as 0, null or false.
 */
package com.example.kaylyun.material.data;

public class UserData {
    private int userId;
    /**
     * This field is an int despite its name; UserAdapter passes it to Glide, which treats an int
     * as a resource id.
     */
    private int iconImageURL;
    private String nickName;
    private String signMessage;
    private int level;
    private int coin;
    private boolean online;

    public void setUserId(int userId){
        this.userId = userId;
    }

    public void setIconImageURL(int url){
        this.iconImageURL = url;
    }

    public void setNickName(String nickName){
        this.nickName = nickName;
    }

    public void setSignMessage(String signMessage){
        this.signMessage = signMessage;
    }

    public void setLevel(int level){
        this.level = level;
    }

    public void setCoin(int coin){
        this.coin = coin;
    }
    public void setOnline(boolean online){
        this.online = online;
    }



    public int getUserId(){
        return this.userId;
    }

    public int getIconImageURL(){
        return this.iconImageURL;
    }

    public String getNickName(){
        return this.nickName;
    }

    public String getSignMessage(){
        return this.signMessage;
    }

    public int getLevel(){
        return this.level;
    }

    public int getCoin(){
        return this.coin;
    }

    public boolean isOnline(){
        return this.online;
    }
}
