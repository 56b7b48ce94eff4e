/*
 * Plain mutable record of a home-page user: id, icon image URL, nickname, sign message, level,
 * coin count and online flag, each with a setter and a getter. Nothing is validated, and fields
 * left unset read as 0, null or false.
 */
package com.example.kaylyun.material.data;

public class HomePageUserData {
    private int userId;
    /**
     * Kept as a String here, while UserData stores its icon as an int.
     */
    private String iconImageURL;
    private String nickName;
    private String signMessage;
    private int level;
    private int coin;
    private boolean online;

    public void setUserId(int userId){
        this.userId = userId;
    }

    public void setIconImageURL(String url){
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

    public String getIconImageURL(){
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
