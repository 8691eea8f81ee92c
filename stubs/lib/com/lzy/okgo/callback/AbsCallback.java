// Stand-in for OkGo 3: only the members this app calls.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/** onStart runs on the caller's thread before sending, convertResponse on a background thread, the rest on the main thread. */
@SuppressWarnings("rawtypes")
public abstract class AbsCallback<T> {
    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    /** A failed call, or an exception from convertResponse. */
    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }
}
