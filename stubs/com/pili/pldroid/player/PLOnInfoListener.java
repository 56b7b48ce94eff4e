// Stand-in for PLDroidPlayer 2.1.x (com.pili.pldroid.player), listener PLOnInfoListener.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    void onInfo(int what, int extra);
}
