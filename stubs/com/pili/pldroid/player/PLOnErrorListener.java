// Stand-in for PLDroidPlayer 2.1.x (com.pili.pldroid.player), listener PLOnErrorListener.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
