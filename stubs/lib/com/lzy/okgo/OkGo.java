// Stand-in for OkGo 3: only the members this app calls.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final List<Call> pending = new ArrayList<>();

    // -Dokgo.baseUrl (read per request) replaces every request's scheme, host and port; path and query kept.
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
        String base = System.getProperty("okgo.baseUrl");
        if (base == null || base.isEmpty()) {
            return chain.proceed(chain.request());
        }
        HttpUrl to = HttpUrl.get(base);
        HttpUrl url = chain.request().url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }).build();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application app) {
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /** Cancels the pending calls with this tag; their callbacks are not delivered. */
    public void cancelTag(Object tag) {
        synchronized (pending) {
            for (Call call : pending) {
                if (tag != null && tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    /** For Request: a call is pending from enqueue until its result is delivered on the main thread. */
    public void track(Call call, boolean add) {
        synchronized (pending) {
            if (add) {
                pending.add(call);
            } else {
                pending.remove(call);
            }
        }
    }
}
