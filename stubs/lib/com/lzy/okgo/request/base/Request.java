// Stand-in for OkGo 3 (real HTTP over OkHttp): only the members this app calls.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T, R extends Request> {
    private final String url;
    private final String method;
    private Object tag;
    private final List<String[]> params = new ArrayList<>();
    private final List<String[]> headers = new ArrayList<>();
    protected String json;

    protected Request(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(String key, String value) {
        params.add(new String[]{key, value});
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.add(new String[]{key, value});
        return (R) this;
    }

    /** The callback's type is its converted body's (the app pairs post<String> with AbsCallback<HttpResult<String>>), not T. */
    public <C> void execute(final AbsCallback<C> callback) {
        callback.onStart((Request<C, ? extends Request>) (Request) this);
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        okhttp3.Request.Builder b = new okhttp3.Request.Builder().tag(tag);
        FormBody.Builder form = new FormBody.Builder();
        for (String[] p : params) {
            if ("GET".equals(method)) {
                u.addQueryParameter(p[0], p[1]);
            } else {
                form.add(p[0], p[1]);
            }
        }
        if ("POST".equals(method)) {
            b.post(json != null ? RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json) : form.build());
        }
        for (String[] h : headers) {
            b.addHeader(h[0], h[1]);
        }
        final Call call = OkGo.getInstance().getOkHttpClient().newCall(b.url(u.build()).build());
        OkGo.getInstance().track(call, true);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // Reports the failure at once, whereas OkGo 3 by default retries a socket timeout
                // up to three times before calling onError.
                deliver(call, callback, null, e);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) {
                try {
                    // Converts the body whatever the HTTP status, whereas OkGo 3 sends a 404 or
                    // 5xx response to onError without calling convertResponse.
                    deliver(call, callback, callback.convertResponse(response), null);
                } catch (Throwable t) {
                    deliver(call, callback, null, t);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <C> void deliver(Call call, AbsCallback<C> callback, C body, Throwable error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            OkGo.getInstance().track(call, false);
            if (call.isCanceled()) {
                return;
            }
            if (error == null) {
                callback.onSuccess(new Response<>(body, null));
            } else {
                callback.onError(new Response<C>(null, error));
            }
            callback.onFinish();
        });
    }
}
