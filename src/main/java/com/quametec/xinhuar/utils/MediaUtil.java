/*
 * Process-wide audio playback over a single MediaPlayer, fed from a File, an open FileInputStream,
 * an AssetFileDescriptor or a Uri string. A play call first closes the stream or descriptor the
 * previous call left open and tells the registered MediaListeners that playback stopped. It then
 * resets the player, prepares it synchronously and starts it. The completion listener is installed
 * only by addEventListener; it closes the file stream and notifies the listeners again. Playback
 * that finishes before any listener has been added is therefore not reported.
 */
package com.quametec.xinhuar.utils;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaUtil {
    private static final String TAG = "MediaUtil";
    /**
     * Created eagerly, so getInstance needs no null check and the player exists from class load.
     */
    private static MediaUtil instance = new MediaUtil();

    private MediaPlayer player = new MediaPlayer();
    /**
     * At most one of these two is held open at a time: releasePrev closes and clears both before a
     * new source is stored.
     */
    private FileInputStream mFileInput;
    private AssetFileDescriptor mFDInput;
    private List<MediaListener> eventListenerList = new ArrayList<>();

    public interface MediaListener {
        void onMediaPlayerStop();
    }

    private MediaUtil() {}

    public static MediaUtil getInstance() {
        return instance;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public void addEventListener(MediaListener mediaListener) {
        // A listener already in the list, by equals, is not added twice.
        if (!eventListenerList.contains(mediaListener)) {
            eventListenerList.add(mediaListener);
        }
        if (player != null) {
            // The completion listener is replaced on every add, and each replacement behaves the
            // same. It reads eventListenerList when playback completes, so listeners added later
            // are notified too.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    try {
                        if (mFileInput != null) {
                            mFileInput.close();
                            mFileInput = null;
                        }
                    } catch (IOException e) {
                        // just ignore
                    } finally {
                        for (MediaListener mediaListener : eventListenerList) {
                            mediaListener.onMediaPlayerStop();
                        }
                    }
                }
            });
        }
    }

    public void removeEventListener(MediaListener mediaListener) {
        if (eventListenerList.contains(mediaListener)) {
            eventListenerList.remove(mediaListener);
        }
    }

    public void play(File filePath) {
        play(filePath, false);
    }

    /**
     * If the file cannot be opened, the FileNotFoundException is swallowed after releasePrev has
     * already closed the previous source, so nothing plays. releasePrev runs again inside
     * play(FileInputStream) but by then finds nothing to close.
     */
    public void play(File filePath, boolean isLooping) {
        releasePrev();
        try {
            play(new FileInputStream(filePath), isLooping);
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Each close error is ignored, and the field is nulled in finally so that even a failed close
     * clears the reference.
     */
    private void releasePrev() {
        if (mFDInput != null) {
            try {
                mFDInput.close();
            } catch (Exception e) {
                // ignore now
            } finally {
                mFDInput = null;
            }
        }
        if (mFileInput != null) {
            try {
                mFileInput.close();
            } catch (IOException e) {
                // ignore
            } finally {
                mFileInput = null;
            }
        }
    }

    public void play(FileInputStream fileInputStream) {
        play(fileInputStream, false);
    }

    public void play(FileInputStream fileInputStream, boolean isLooping) {
        releasePrev();
        // The stream must stay open while the player reads from its descriptor. It is closed by
        // the next play, by stop, or on completion.
        mFileInput = fileInputStream;
        try {
            for (MediaListener mediaListener : eventListenerList) {
                mediaListener.onMediaPlayerStop();
            }
            // reset returns the player to its idle state, so setDataSource is allowed even if it
            // was playing or prepared.
            player.reset();
            player.setDataSource(fileInputStream.getFD());
            // prepare blocks the calling thread until the source is ready. On an IOException the
            // error is only logged and the player is left unstarted.
            player.prepare();
            player.setLooping(isLooping);
            player.start();
        } catch (IOException e) {
            Log.e(TAG, "play error:" + e);
        }
    }

    public void play(AssetFileDescriptor afd) {
        play(afd, false);
    }

    public void play(AssetFileDescriptor afd, boolean isLooping) {
        releasePrev();
        for (MediaListener mediaListener : eventListenerList) {
            mediaListener.onMediaPlayerStop();
        }
        mFDInput = afd;
        player.reset();
        try {
            for (MediaListener mediaListener : eventListenerList) {
                mediaListener.onMediaPlayerStop();
            }
            // Passing the start offset and length makes the player read only the asset's slice of
            // the shared file descriptor.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.prepare();
            player.start();
            player.setLooping(isLooping);
        } catch (IOException e) {
            Log.e(TAG, "play error:" + e);
        }
    }

    public void play(String uriString) {
        play(uriString, false);
    }

    public void play(String uriString, boolean isLooping) {
        releasePrev();
        try {
            for (MediaListener mediaListener : eventListenerList) {
                mediaListener.onMediaPlayerStop();
            }
            player.reset();
            Uri uri = Uri.parse(uriString);
            player.setDataSource(Utils.getRootContext(), uri);
            player.prepare();
            player.setLooping(isLooping); //单个音频文件 循环播放
            player.start();
        } catch (IOException e) {
            Log.e(TAG, "play error:" + e);
        }
    }

    public void stop() {
        // Stops only while playing and then releases the held stream or descriptor. Listeners are
        // not notified on this path.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        releasePrev();
    }
}
