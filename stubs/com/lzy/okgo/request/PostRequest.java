// Stand-in for OkGo 2.x com.lzy.okgo.request.PostRequest: a POST with form or multipart (file)
// params, an optional cache key/mode, executed on the shared okhttp client of OkGo.
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class PostRequest {
    private final String url;
    private final List<String[]> params = new ArrayList<>();
    private final List<Object[]> files = new ArrayList<>();
    private String cacheKey;
    private CacheMode cacheMode;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest params(String key, String value) {
        params.add(new String[]{key, value == null ? "" : value});
        return this;
    }

    public PostRequest params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public PostRequest params(String key, File file) {
        files.add(new Object[]{key, file});
        return this;
    }

    public PostRequest cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public PostRequest cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public void execute(final StringCallback callback) {
        final Handler main = OkGo.getDelivery();
        final boolean cached = cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST && cacheKey != null;
        Call call = OkGo.getClient().newCall(new Request.Builder().url(url).post(body(callback, main)).build());
        if (cached) {
            // The cached body lives only in OkGo's in-memory map and is gone when the process
            // ends, unlike OkGo 2.x, which keeps cache entries in a database across restarts.
            final String body = OkGo.getCache().get(cacheKey);
            if (body != null) {
                final Call c = call;
                main.post(new Runnable() {
                    public void run() {
                        callback.onCacheSuccess(body, c);
                    }
                });
            }
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(new Runnable() {
                    public void run() {
                        callback.parseError(call, e);
                        callback.onError(call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                Exception error = null;
                String body = null;
                int code = response.code();
                if (code == 404 || code >= 500) {
                    error = new IllegalStateException("服务器数据异常!");
                } else {
                    try {
                        body = response.body().string();
                    } catch (IOException e) {
                        error = e;
                    }
                }
                response.close();
                if (error == null && cached) {
                    OkGo.getCache().put(cacheKey, body);
                }
                final Exception fe = error;
                final String fb = body;
                main.post(new Runnable() {
                    public void run() {
                        if (fe != null) {
                            callback.onError(call, response, fe);
                        } else {
                            callback.onSuccess(fb, call, response);
                        }
                    }
                });
            }
        });
    }

    private RequestBody body(final StringCallback callback, final Handler main) {
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] p : params) {
                form.add(p[0], p[1]);
            }
            return form.build();
        }
        MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] p : params) {
            multi.addFormDataPart(p[0], p[1]);
        }
        for (Object[] f : files) {
            File file = (File) f[1];
            multi.addFormDataPart((String) f[0], file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        return new ProgressBody(multi.build(), callback, main);
    }

    /** reports the bytes written of a multipart body through upProgress on the main thread */
    private static class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final StringCallback callback;
        private final Handler main;

        ProgressBody(RequestBody delegate, StringCallback callback, Handler main) {
            this.delegate = delegate;
            this.callback = callback;
            this.main = main;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final long start = System.currentTimeMillis();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;
                long lastPost;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    long now = System.currentTimeMillis();
                    if (now - lastPost < 100 && written < total) {
                        return;
                    }
                    lastPost = now;
                    final long current = written;
                    final long speed = current * 1000 / Math.max(1, now - start);
                    main.post(new Runnable() {
                        public void run() {
                            callback.upProgress(current, total, total > 0 ? current * 1f / total : 0f, speed);
                        }
                    });
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
