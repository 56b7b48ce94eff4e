/*
 * Holds the app's current page or flow as a single process-wide ClientStatus value, which is NONE
 * until first set. Callers set it as the user moves between screens and read it back with
 * getClientStatus. There is no history: only the latest value is kept.
 */
package com.quametec.xinhuar.utils;

public class ClientStatusUtils {
    public enum ClientStatus {
        NONE,
        LAUNCH_PAGE, // 启动页面
        LOGIN_PAGE, // 登陆相关流程的页面
        HOME_PAGE_FOLLOW, // 主页面之关注页
        HOME_PAGE_RECOMMEND, // 主页面之推荐页
        HOME_PAGE_NEWCOMER, // 主页面之新人页
        HOME_PAGE_VISIT_USER_PAGE, // 查看用户个人主页
        HOME_PAGE_VISIT_USER_PAGE_PHOTO_BOOK, // 查看用户个人主页照片
        HOME_PAGE_VISIT_USER_PAGE_PHOTO_BOOK_ITEM, // 查看用户个人主页照片item
        HOME_PAGE_VISIT_USER_PAGE_VIDEO_BOOK, // 查看用户个人主页视频
        HOME_PAGE_VISIT_USER_PAGE_VIDEO_BOOK_ITEM, // 查看用户个人主页视频item
        CHANCED_TO_MEET_PAGE, // 邂逅页面
        CHAT_RECORD_PAGE, // 聊天记录页面
        CHAT_TO_USER_PAGE, // 聊天对象页面
        MINE_PAGE, // 我的主页主页面
        VIDEO_CALL_SEND, // 发起视频
        VIDEO_CALL_RECEIVE, // 接收视频
        VIDEO_CALL_ROBOT,
        CHARGE, // 充值页面
    }

    /**
     * Static and shared by the whole process; the last setClientStatus call wins.
     */
    private static ClientStatus clientStatus = ClientStatus.NONE;

    public static ClientStatus getClientStatus() {
        return clientStatus;
    }

    public static void setClientStatus(ClientStatus clientStatus) {
        ClientStatusUtils.clientStatus = clientStatus;
    }
}
