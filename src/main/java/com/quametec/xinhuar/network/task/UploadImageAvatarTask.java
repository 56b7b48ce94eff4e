/*
 * Finishes an avatar upload. After UploadImageTask has stored the uploaded image's URL and size,
 * onUploadComplete sends them with the account token to Api.anchorEditAvatar. The reply's code
 * then picks dispatchLoadComplete or dispatchLoadError.
 */
package com.quametec.xinhuar.network.task;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONBaseResponse;

import okhttp3.Call;
import okhttp3.Response;

public class UploadImageAvatarTask extends UploadImageTask {
	
	@Override
    protected void onUploadComplete() {
        Api.anchorEditAvatar(AccountManager.getInstance().getToken(), mImageURL, mImageWidth, mImageHeight, new StringCallback() {
			@Override
            public void onSuccess(String s, Call call, Response response) {
				JSONBaseResponse data = JSONBaseResponse.parseJSON(s);
				// Only code 0 counts as done, and both dispatch paths report nothing once the task
				// is dismissed.
				if (data.getCode() == 0) {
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
