// Stand-in for the Agora Video SDK 2.3+ (io.agora.rtc.video.VideoEncoderConfiguration): the encoder settings the
// app passes (nothing is encoded, so nothing is kept).
package io.agora.rtc.video;

public class VideoEncoderConfiguration {
    public enum FRAME_RATE { FRAME_RATE_FPS_15 }

    public enum ORIENTATION_MODE { ORIENTATION_MODE_FIXED_PORTRAIT }

    public static class VideoDimensions {
        public VideoDimensions(int width, int height) {
        }
    }

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate,
            ORIENTATION_MODE orientationMode) {
    }
}
