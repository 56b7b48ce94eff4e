package com.quametec.xinhuar.types;

/**
 * Stage of the video request flow; each constant's comment names its stage.
 */
public enum ActivityStatus {
    NONE, // 默认状态，无状态
    REQUESTING, // 请求中
    CREATE, // 创建视频session成功
    SHOW, // 显示订单界面后
}
