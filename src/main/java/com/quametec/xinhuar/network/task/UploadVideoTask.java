/*
 * Uploads a video file in two stages: FileAPI sends the file and reports progress, then the
 * returned video and cover URLs, image size and time are registered through Api.anchorEditVideoAdd
 * under the current account token. The fields hold the first stage's results so that the second
 * stage and the final callback can read them, and mId is filled only once the server accepts the
 * record. isRunning and mCallback are shared by every callback: dismiss clears both, and each
 * dispatch checks them, so results that arrive after dismiss are dropped. Errors always reach the
 * caller with id -1.
 */
package com.quametec.xinhuar.network.task;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.FileAPI;
import com.quametec.xinhuar.network.json.JSONUploadVideophotoResponse;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class UploadVideoTask {

    // 回调
    public interface OnUploadVideoTaskCallback {
        // 上传失败
        void onError(int id, String msg);
        // 上传完成
        void onComplete(String videoURL, String coverURL,
                        int id, int imageWidth, int imageHeight, float time);
        // 上传进度
        void onProcess(double progress);
    }

    // 上传结果
    protected String mVideoURL;
    protected String mCoverURL;
    /**
     * Server-assigned id, read only from a response whose code is 0.
     */
    protected int mId;

    // 图片大小
    protected int mImageWidth;
    protected int mImageHeight;
    // 时间
    protected float mTime;

    // 回调
    private OnUploadVideoTaskCallback mCallback;
    /**
     * False before uploadVideo and after dismiss. Every dispatch path returns early while it is
     * false.
     */
    protected boolean isRunning;

    /**
     * 结束上传，不再回调
     */
    public void dismiss() {
        // Clearing both silences progress, completion and error callbacks, but the requests
        // already started are not cancelled by this method.
        mCallback = null;
        isRunning = false;
    }

    /**
     * 上传视频
     */
    public void uploadVideo(File videoFile, OnUploadVideoTaskCallback callback) {
        // Set before the upload starts so that the first progress callback is not dropped.
        isRunning = true;
        mCallback = callback;

        FileAPI.uploadVideo(videoFile, new FileAPI.OnUploadVideoCallback() {
            @Override
            public void onLoadProgress(Double process) {
                if (!isRunning) {
                    return;
                }

                if (mCallback != null) {
                    mCallback.onProcess(process);
                }
            }

            @Override
            public void onLoadComplete(String videoURL, String coverURL, int imageWidth, int imageHeight, float time) {
                if (!isRunning) {
                    return;
                }

                // Stored first because onUploadComplete reads these fields instead of taking
                // parameters.
                mVideoURL = videoURL;
                mImageWidth = imageWidth;
                mImageHeight = imageHeight;
                mCoverURL = coverURL;
                mTime = time;

                onUploadComplete();
            }

            @Override
            public void onLoadError(String msg) {
                // No guard is needed here, because dispatchLoadError checks isRunning and the
                // callback itself.
                dispatchLoadError(msg);
            }
        });
    }

    /**
     * 视频上传完成回调
     */
    protected void onUploadComplete() {
        Api.anchorEditVideoAdd(
                AccountManager.getInstance().getToken(), mVideoURL,
                mCoverURL, mImageWidth, mImageHeight, mTime, new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        JSONUploadVideophotoResponse JSONResponse = JSONUploadVideophotoResponse.parseJSON(s);
                        // Code 0 means the server accepted the record. Any other code forwards the
                        // server's message as the error.
                        if (JSONResponse.getCode() == 0) {
                            mId = JSONResponse.getData().getId();
                            dispatchLoadComplete();
                        } else {
                            dispatchLoadError(JSONResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        if (!isRunning || mCallback == null) {
                            return;
                        }

                        dispatchLoadError(e.getMessage());
                    }
                });
    }

    /**
     * 通知上传完成
     */
    protected void dispatchLoadComplete() {
        if (!isRunning) {
            return;
        }

        if (mCallback != null) {
            mCallback.onComplete(mVideoURL, mCoverURL, mId, mImageWidth, mImageHeight, mTime);
        }
    }

    /**
     * 通知上传失败
     */
    protected void dispatchLoadError(String msg) {
        if (!isRunning) {
            return;
        }

        if (mCallback != null) {
            mCallback.onError(-1, msg);
        }
    }
}
