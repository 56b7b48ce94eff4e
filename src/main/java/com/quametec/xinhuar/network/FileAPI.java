/*
 * Uploads an image, video or voice file to the server and reports the result through one callback
 * interface per kind. Each public method first reads what it needs from the local file: image
 * bounds, video size, first frame and duration, or voice duration. If that cannot be read, it
 * fails at once through onLoadError. Otherwise it passes the file to the private upload helper,
 * whose Upload adapter turns the server's answer into uploaded or error. A video takes two uploads
 * in sequence: the video itself, then its first frame as a JPEG cover.
 */
package com.quametec.xinhuar.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.quametec.xinhuar.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Uploads media files: multipart POST (part "file") to SERVER_URL + "upload/image|video|voice",
 * answer {"code":0,"msg":"","data":{"url":"<path relative to the config domain>"}}. Sizes and
 * durations are read from the file here; a video's cover is its first frame, uploaded as an image.
 * Progress is a fraction 0..1.
 */
public class FileAPI {

    public interface OnUploadCallback {
        void onLoadProgress(Double value);
        void onLoadComplete(String imageURL, int imageWidth, int imageHeight);
        void onLoadError(String message);
    }

    public interface OnUploadVideoCallback {
        void onLoadProgress(Double value);
        void onLoadComplete(String videoURL, String coverURL, int imageWidth, int imageHeight, float time);
        void onLoadError(String message);
    }

    public interface OnUploadVoiceCallback {
        void onLoadProgress(Double value);
        void onLoadComplete(String url, float duration);
        void onLoadError(String message);
    }

    /** what one upload reports */
    private abstract static class Upload {
        /**
         * Does nothing by default, so an adapter that does not override it reports no progress;
         * the cover upload in uploadVideo is one such adapter.
         */
        void progress(Double value) {
        }

        abstract void uploaded(String url);

        abstract void error(String message);
    }

    /**
     * Sends the file as part "file", and adds a "prefix" part only when prefix is non-null. kind
     * picks the endpoint: "image" posts to SERVER_URL + "upload/image". A successful HTTP answer
     * ends in either uploaded or error, depending on the body.
     */
    private static void upload(String kind, File file, String prefix, final Upload upload) {
        PostRequest request = OkGo.post(AppConfig.SERVER_URL + "upload/" + kind).params("file", file);
        if (prefix != null) {
            request.params("prefix", prefix);
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String url = null;
                // Fallback message, kept only when the body cannot be parsed at all; once parsing
                // succeeds it is replaced by the server's msg.
                String msg = "JSON解析失败";
                try {
                    JSONObject json = JSON.parseObject(s);
                    msg = json.getString("msg");
                    // A non-zero code leaves url null, so the server's msg becomes the error. A
                    // zero code with no data object throws inside the try and is reported the same
                    // way.
                    if (json.getIntValue("code") == 0) {
                        url = json.getJSONObject("data").getString("url");
                    }
                } catch (Exception e) {
                    // url stays null
                }
                if (url != null) {
                    upload.uploaded(url);
                } else {
                    upload.error(msg);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                upload.error(e.getMessage());
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float fraction, long networkSpeed) {
                // OkGo gives the fraction as a float, which is widened for the callbacks, e.g.
                // 0.25f becomes 0.25.
                upload.progress((double) fraction);
            }
        });
    }

    public static void uploadImage(File file, String prefix, final OnUploadCallback callback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, so the size is known without decoding pixels. A file that is not
        // a decodable image leaves width or height non-positive, and the upload is refused before
        // any network call.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        final int w = options.outWidth;
        final int h = options.outHeight;
        if (w <= 0 || h <= 0) {
            callback.onLoadError("无法读取图片");
            return;
        }
        upload("image", file, prefix, new Upload() {
            void progress(Double value) {
                callback.onLoadProgress(value);
            }

            void uploaded(String url) {
                // Reports the width and height measured before the upload, not anything the server
                // sends back.
                callback.onLoadComplete(url, w, h);
            }

            void error(String message) {
                callback.onLoadError(message);
            }
        });
    }

    public static void uploadVideo(File file, final OnUploadVideoCallback callback) {
        int w = 0;
        int h = 0;
        float time = 0;
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The frame at time 0 becomes the cover, and its size is the fallback when the
            // metadata lacks width or height.
            frame = retriever.getFrameAtTime(0);
            if (frame != null) {
                w = frame.getWidth();
                h = frame.getHeight();
            }
            // Metadata dimensions win over the frame's when both are present.
            if (width != null && height != null) {
                w = Integer.parseInt(width);
                h = Integer.parseInt(height);
            }
            if (duration != null) {
                // Metadata duration is in milliseconds, e.g. "12500" gives 12.5 seconds; a missing
                // duration leaves 0.
                time = Long.parseLong(duration) / 1000f;
            }
        } catch (Exception e) {
            // Any failure, such as a non-numeric metadata value, drops the frame. The video is
            // then rejected below, even if a frame was already read.
            frame = null;
        } finally {
            try {
                // Released on both the success and the failure path.
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
        File cover = null;
        // A cover is written only when there is a frame and both dimensions are positive. If any
        // step fails, cover stays null and the method ends in onLoadError without uploading.
        if (frame != null && w > 0 && h > 0) {
            try {
                cover = File.createTempFile("cover", ".jpg");
                FileOutputStream out = new FileOutputStream(cover);
                frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
            } catch (Exception e) {
                cover = null;
            }
        }
        if (cover == null) {
            callback.onLoadError("无法读取视频");
            return;
        }
        // Final copies, so the anonymous adapters below can capture them.
        final File coverFile = cover;
        final int fw = w;
        final int fh = h;
        final float ft = time;
        // Progress covers the video upload only; the cover upload that follows does not override
        // progress.
        upload("video", file, null, new Upload() {
            void progress(Double value) {
                callback.onLoadProgress(value);
            }

            void uploaded(final String videoURL) {
                // The cover is sent only after the video succeeds, so onLoadComplete gets both
                // URLs. Once uploading starts, the temporary cover file is deleted whatever the
                // outcome.
                upload("image", coverFile, null, new Upload() {
                    void uploaded(String coverURL) {
                        coverFile.delete();
                        callback.onLoadComplete(videoURL, coverURL, fw, fh, ft);
                    }

                    void error(String message) {
                        coverFile.delete();
                        callback.onLoadError(message);
                    }
                });
            }

            void error(String message) {
                coverFile.delete();
                callback.onLoadError(message);
            }
        });
    }

    public static void uploadVoice(File file, final OnUploadVoiceCallback callback) {
        // -1 marks a duration that could not be read. If extractMetadata returns null, parseLong
        // throws and the value stays -1.
        float duration = -1;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
        } catch (Exception e) {
            // duration stays unknown
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
        // Only an unread duration is refused; a duration of 0 still uploads.
        if (duration < 0) {
            callback.onLoadError("无法读取音频");
            return;
        }
        final float time = duration;
        upload("voice", file, null, new Upload() {
            void progress(Double value) {
                callback.onLoadProgress(value);
            }

            void uploaded(String url) {
                // time is in seconds, e.g. a metadata value of 3200 ms gives 3.2.
                callback.onLoadComplete(url, time);
            }

            void error(String message) {
                callback.onLoadError(message);
            }
        });
    }
}
