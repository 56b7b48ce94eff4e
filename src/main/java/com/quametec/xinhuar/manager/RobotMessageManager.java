package com.quametec.xinhuar.manager;

import com.alibaba.fastjson.annotation.JSONField;
import com.quametec.xinhuar.utils.Utils;

import java.util.List;

public class RobotMessageManager {

    private static RobotMessageManager instance;

    private List<MsgData> msgDataList;

    public static RobotMessageManager getInstance(){
        return instance;
    }

    public List<MsgData> getMsgDataList() {
        return msgDataList;
    }

    public RobotMessageManager(){
        instance = this;
    }

    @JSONField(name = "list")
    public void setMsgDataList(List<MsgData> msgDataList) {
        this.msgDataList = msgDataList;
    }

    /**
     * Draws messages at random without replacement. Each drawn item is removed even when local
     * storage rejects it, the accepted one is marked used, and null is returned once the list is
     * exhausted. This relies on Utils.random(n) giving an index below n.
     */
    public MsgData randomMsgData(){
        while (msgDataList.size() > 0) {
            int randomIndex = Utils.random(msgDataList.size());
            MsgData data = msgDataList.get(randomIndex);
            msgDataList.remove(randomIndex);
            if (LocalStorageManager.getInstance().robotMsgCanUse(data.getId())){
                LocalStorageManager.getInstance().removeRobotMsg(data.getId());
                return data;
            }
        }
        return null;
    }

    public static class MsgData{
        private int id;
        private List<String> msgList;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public List<String> getMsgList() {
            return msgList;
        }

        @JSONField(name = "msg")
        public void setMsgList(List<String> msgList) {
            this.msgList = msgList;
        }
    }
}
