package com.quametec.xinhuar.manager;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Filled from JSON, with the link read from the "url" key. version is 0 and the link is null until
 * set.
 */
public class UpgradeManager {

    private static UpgradeManager instance;

    private int version;

    private String downloadURL;

    public static UpgradeManager getInstance(){
        return instance;
    }

    public UpgradeManager(){
        instance = this;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    @JSONField(name = "url")
    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }
}
