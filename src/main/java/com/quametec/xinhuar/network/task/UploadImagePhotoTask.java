/*
 * Adds an uploaded image as a photo. Once UploadImageTask has the URL and size, they go with the
 * token to Api.anchorEditPhotoAdd, and a zero reply code reports completion.
 */
package com.quametec.xinhuar.network.task;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONUploadImagePhotoResponse;

import okhttp3.Call;
import okhttp3.Response;

public class UploadImagePhotoTask extends UploadImageTask {
	
	/**
	 * Server id of the added photo. It is set from the reply before dispatchLoadComplete, so a
	 * completion listener can read it through getId, and it stays 0 if the add fails.
	 */
	private int id;
	
	public int getId() {
		return id;
	}

	@Override
    protected void onUploadComplete() {
        Api.anchorEditPhotoAdd(AccountManager.getInstance().getToken(), mImageURL, mImageWidth, mImageHeight, new StringCallback() {
			@Override
            public void onSuccess(String s, Call call, Response response) {
				JSONUploadImagePhotoResponse data = JSONUploadImagePhotoResponse.parseJSON(s);
				if (data.getCode() == 0) {
					id = data.getData().getId();
					dispatchLoadComplete();
                } else {
					dispatchLoadError(data.getMsg());
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
            	super.onError(call, response, e);
            	dispatchLoadError(e.getMessage());
            }
        });
	}
}
