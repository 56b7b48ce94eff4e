/*
 * Entry of the recent-contacts list: one peer user id, the timestamp of their latest message and
 * that message, updated in place by IMRecentManager.addNewMessage.
 */
package com.quametec.xinhuar.manager.im;

public class IMRecent {
    private int userId;

    private long lastTime;

    private IMMessage imMessage;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public IMMessage getImMessage() {
        return imMessage;
    }

    public void setImMessage(IMMessage imMessage) {
        this.imMessage = imMessage;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
