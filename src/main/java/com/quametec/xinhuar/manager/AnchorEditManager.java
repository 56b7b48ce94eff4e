package com.quametec.xinhuar.manager;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The anchor's own editable data (avatar, photo book, video book, voice greeting), filled by
 * fastjson from the login response's "anchor" object. status values are AnchorVerifyStatus.
 * The lists are the live lists the edit screens change.
 */
@Getter
@Setter
public class AnchorEditManager {
    private static AnchorEditManager instance;

    /** never null: an empty one until a login response fills it */
    public static AnchorEditManager getInstance() {
        if (instance == null) {
            new AnchorEditManager();
        }
        return instance;
    }

    public AnchorEditManager() {
        instance = this;
    }

    private PhotoStruct avatar;
    private List<PhotoStruct> photobookList;
    private List<VideoStruct> videobookList;
    private VoiceSayHi voiceSayHi;

    @Getter
    @Setter
    public static class PhotoStruct {
        private int id;
        private String url;
        private int w;
        private int h;
        private int status;
    }

    @Getter
    @Setter
    public static class VideoStruct {
        private int id;
        private String url;
        private String cover;
        private int w;
        private int h;
        private float time;
        private int status;
    }

    @Getter
    @Setter
    public static class VoiceSayHi {
        private String url;
        private float time;
        private int status;
    }
}
