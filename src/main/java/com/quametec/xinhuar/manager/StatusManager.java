package com.quametec.xinhuar.manager;

/**
 * Lazily created holder of the current payment state. It starts at NONE, and the setter accepts
 * any change.
 */
public class StatusManager {

    private static StatusManager instance;

    public enum PayStatus{
        NONE,
        REQUESTING, // 正在与服务器同步
        WAITING_PAY, //等待支付
        WAIT_REFRESH, // 等待刷新
    }

    private PayStatus payStatus = PayStatus.NONE;

    public static StatusManager getInstance(){
        if (instance == null){
            instance = new StatusManager();
        }
        return instance;
    }

    public PayStatus getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(PayStatus payStatus) {
        this.payStatus = payStatus;
    }
}
