package com.quametec.xinhuar.data;

import com.quametec.xinhuar.manager.AnchorEditManager;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A visited anchor's page. weight/stature/constellation are ids of the base-data tables, the tag
 * lists are evaluate ids, wechat is null when the anchor has none and "" when it is hidden.
 */
@Getter
@Setter
public class VisitUserPageData {
    private int userId;
    private String nickname;
    private String avatar;
    private String cover;
    private String slogen;
    private String profile;
    private int status;
    private int price;
    private List<AnchorEditManager.PhotoStruct> photoBookList = new ArrayList<>();
    private List<AnchorEditManager.VideoStruct> videoBookList = new ArrayList<>();
    private List<String> closeFansIconList = new ArrayList<>();
    private int weight;
    private int stature;
    private int constellation;
    private String hobby;
    private String city;
    private int fansCount;
    private List<Integer> selfTagList = new ArrayList<>();
    private List<Integer> customerTagList = new ArrayList<>();
    private List<EvaluateData> evaluateList = new ArrayList<>();
    private int follow;
    private String wechat;
    private AnchorEditManager.VoiceSayHi voiceSayHi;
}
