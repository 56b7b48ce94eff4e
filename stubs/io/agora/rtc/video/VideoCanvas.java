// Stand-in for the Agora Video SDK 2.x/3.x (io.agora.rtc.video.VideoCanvas): which view renders which uid.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public VideoCanvas(View view, int renderMode, int uid) {
    }
}
