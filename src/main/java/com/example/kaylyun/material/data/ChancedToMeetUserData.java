/*
 * Holds an icon string and a location string for one user. The @JSONField names let fastjson fill
 * an instance built with the empty constructor from the keys "icon" and "loc" through the two
 * setters.
 */
package com.example.kaylyun.material.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * ChancedToMeetUserData 偶遇功能中的用户数据，只包含头像 icon 和位置 loc 两个数据
 * */

public class ChancedToMeetUserData {
     private String mIcon;
     private String mLocation;

     public ChancedToMeetUserData(){

     }
     public ChancedToMeetUserData(String icon, String loc){
          mIcon = icon;
          mLocation = loc;
     }
     @JSONField(name = "icon")
     public void setIcon(String icon){
          mIcon = icon;
     }
     @JSONField(name = "loc")
     public void settLocation(String loc){
          mLocation = loc;
     }

     public String getIcon(){
          return mIcon;
     }

     public String getLocation(){
          return mLocation;
     }


}
