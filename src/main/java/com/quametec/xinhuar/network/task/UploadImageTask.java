/*
 * Base for image uploads that need a second server call. uploadImage sends the file through
 * FileAPI with mPrefix and passes progress and errors to the caller. On success it stores the URL
 * and size in the protected fields and calls the subclass's onUploadComplete, which reports
 * through dispatchLoadComplete or dispatchLoadError. dismiss clears the callback and isRunning,
 * and every relay checks isRunning first, so nothing reaches the caller after dismiss.
 */
package com.quametec.xinhuar.network.task;

import com.quametec.xinhuar.network.FileAPI;

import java.io.File;

public abstract class UploadImageTask {
	
	protected String mImageURL;
    protected int mImageWidth;
    protected int mImageHeight;
    
    protected String mPrefix;
    protected boolean isRunning;

    private OnUploadImageTaskCallback mCallback;
    
    public interface OnUploadImageTaskCallback {
		void onProcess(double progress);
		void onComplete(String imageURL, int imageWidth, int imageHeight);
		/**
		 * code is always -1 when it comes from this class.
		 */
		void onError(int code, String message);
	}
    
    protected abstract void onUploadComplete();

    public void dismiss() {
        mCallback = null;
		isRunning = false;
	}
    
    public void uploadImage(File file, OnUploadImageTaskCallback callback) {
		isRunning = true;
        mCallback = callback;
		FileAPI.uploadImage(file, mPrefix, new FileAPI.OnUploadCallback() {
			@Override
            public void onLoadProgress(Double value) {
                if (!isRunning) {
					return;
				}
                if(mCallback != null)
                    mCallback.onProcess(value);
            }
            @Override
            public void onLoadComplete(String imageURL, int imageWidth, int imageHeight) {
                if (!isRunning) {
					return;
				}
                mImageURL = imageURL;
                mImageWidth = imageWidth;
                mImageHeight = imageHeight;
                // Completion reaches the caller only after the subclass's own request succeeds;
                // the file upload alone does not call onComplete.
                onUploadComplete();
            }
            @Override
            public void onLoadError(String message) {
                if (!isRunning) {
					return;
				}
                if(mCallback != null)
                    mCallback.onError(-1, message);
            }
        });
	}
    
    protected void dispatchLoadComplete() {
        if (!isRunning) {
			return;
		}
        if(mCallback != null)
            mCallback.onComplete(mImageURL, mImageWidth, mImageHeight);
	}
    
    protected void dispatchLoadError(String message) {
        if (!isRunning) {
			return;
		}
        if(mCallback != null)
            mCallback.onError(-1, message);
	}
}
