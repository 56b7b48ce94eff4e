// Stand-in for OkGo 2.x com.lzy.okgo.callback.StringCallback: the callback of every app request,
// the body handed over as a String. All methods are called on the main thread.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {
    public abstract void onSuccess(String s, Call call, Response response);

    public void onCacheSuccess(String s, Call call) {
    }

    /** network (IO) failure; onError follows */
    public void parseError(Call call, Exception e) {
    }

    public void onError(Call call, Response response, Exception e) {
    }

    /** upload progress of a multipart request */
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
