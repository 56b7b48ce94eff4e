// Stand-in for PLDroidPlayer 2.1.x (com.pili.pldroid.player), listener PLOnVideoSizeChangedListener.
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
