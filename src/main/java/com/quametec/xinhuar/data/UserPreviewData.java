package com.quametec.xinhuar.data;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * One entry of the home lists (follow / recommend / newcomers). status 1 = online.
 */
@Getter
@Setter
public class UserPreviewData implements Serializable {
    private int userID;
    private String nickName;
    private String avatar;
    private String cover;
    private String slogen;
    private int price;
    private int status;
}
