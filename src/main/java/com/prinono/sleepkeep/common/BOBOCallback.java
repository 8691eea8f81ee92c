/*
 * Base OkGo callback for replies wrapped in BOBOResult. onStart shows the loading view, unless
 * isShow is false, and adds an accessToken header. convertResponse turns the JSON body into
 * BOBOResult<T>, with T taken from the concrete subclass. onSuccess unwraps getData() into the
 * abstract onSuccess(T). onFinish hides the loading view, so isShow controls both the show and the
 * hide.
 */
package com.prinono.sleepkeep.common;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.prinono.sleepkeep.R;
import com.prinono.sleepkeep.entity.BOBOResult;
import com.prinono.sleepkeep.support.IView;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class BOBOCallback<T> extends AbsCallback<BOBOResult<T>> {

    private IView mView;
    private boolean isShow = true;

    public abstract void onSuccess(T t);

    public BOBOCallback(IView view) {
        mView = view;
    }

    public BOBOCallback(IView view, boolean isShow) {
        mView = view;
        this.isShow = isShow;
    }

    @Override
    public void onStart(Request<BOBOResult<T>, ? extends Request> request) {
        super.onStart(request);
        if (isShow) {
            mView.showLoading();
        }

        if (request == null) {
            return;
        }

        request.headers("accessToken", "YOUR_ACCESS_TOKEN");
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (isShow) {
            mView.hideLoading();
        }
    }

    @Override
    public BOBOResult<T> convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();

        if (body == null) {
            return null;
        }

        Gson gson = new Gson();
        JsonReader jsonReader = new JsonReader(body.charStream());

        // This reads the type argument declared by the subclass. For new
        // BOBOCallback<Foo>(view){...}, types is [Foo], and Gson parses BOBOResult<Foo>.
        Type genType = getClass().getGenericSuperclass();

        if (genType == null) {
            return null;
        }

        // Build BOBOResult<T> from the subclass's generic argument
        Type[] types = ((ParameterizedType) genType).getActualTypeArguments();
        ParameterizedTypeImpl parameterized = new ParameterizedTypeImpl(BOBOResult.class, types);

        BOBOResult<T> t = gson.fromJson(jsonReader, parameterized);
        // The body is read as a stream and parsed once, so the reader is closed only after Gson
        // has consumed it.
        jsonReader.close();

        return t;
    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<BOBOResult<T>> response) {
        BOBOResult<T> t = response.body();
        onSuccess(t.getData());
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<BOBOResult<T>> response) {
        super.onError(response);
        String message = response.getException().getMessage();
        // OkHttp connect failures begin with "Failed to connect", which selects the no-network
        // text. Any other message, including null, shows the generic error.
        if (message != null && message.startsWith("Failed to connect")) {
            mView.showMessage(R.string.msg_network_no);
        } else {
            mView.showMessage(R.string.msg_network_error);
        }
    }
}
