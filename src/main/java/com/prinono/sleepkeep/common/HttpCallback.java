/*
 * Base OkGo callback for the main API, whose replies are wrapped in HttpResult with a code, a msg
 * and data. onStart adds the stored user token as a header and, with onFinish, shows and hides the
 * loading view. convertResponse parses the body into HttpResult<T> using the subclass's type
 * argument. onSuccess then dispatches on code. Code 0 passes data to onSuccess(T), code 4 logs the
 * user out and opens the login screen, and any other code shows msg.
 */
package com.prinono.sleepkeep.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinono.sleepkeep.AppManager;
import com.prinono.sleepkeep.R;
import com.prinono.sleepkeep.entity.HttpResult;
import com.prinono.sleepkeep.support.BaseActivity;
import com.prinono.sleepkeep.support.BaseFragment;
import com.prinono.sleepkeep.support.IView;
import com.prinono.sleepkeep.ui.LoginActivity;
import com.prinono.sleepkeep.uitls.UiHelper;
import com.prinono.sleepkeep.uitls.UserHelper;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class HttpCallback<T> extends AbsCallback<HttpResult<T>> {

    private IView mView;
    private boolean isShow = true;

    public abstract void onSuccess(T t);

    public HttpCallback(IView view) {
        mView = view;
    }

    public HttpCallback(IView view, boolean isShow) {
        mView = view;
        this.isShow = isShow;
    }

    @Override
    public void onStart(Request<HttpResult<T>, ? extends Request> request) {
        super.onStart(request);
        if (isShow) {
            mView.showLoading();
        }

        if (request == null) {
            return;
        }

        request.headers("token", UserHelper.getToken());
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (isShow) {
            mView.hideLoading();
        }
    }

    @Override
    public HttpResult<T> convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();

        if (body == null) {
            return null;
        }

        // The whole body is read into a string because it may be parsed twice, once as T and once
        // more as a String payload. A stream could be consumed only once.
        String string = body.string();
        Gson gson = new Gson();

        Type genType = getClass().getGenericSuperclass();

        if (genType == null) {
            return null;
        }

        Type[] types = ((ParameterizedType) genType).getActualTypeArguments();
        ParameterizedTypeImpl parameterized = new ParameterizedTypeImpl(HttpResult.class, types);

        HttpResult<T> t;
        try {
            t = gson.fromJson(string, parameterized);
        } catch (Exception e) {
            // Fall back to a plain string payload when data doesn't match T
            t = gson.fromJson(string, new TypeToken<HttpResult<String>>() {
            }.getType());
        }

        return t;
    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<HttpResult<T>> response) {
        HttpResult<T> t = response.body();

        // A null result, from an empty body or an unresolved generic type, returns quietly.
        // Neither onSuccess(T) nor a message runs.
        if (t == null) {
            return;
        }

        if (t.getCode() == 0) {
            onSuccess(t.getData());
        } else if (t.getCode() == 4) {
            mView.showMessage(t.getMsg());
            UserHelper.logout();

            // The login screen is opened from the Activity behind the view, and then
            // finishAllActivity is called on AppManager. A view that is neither a BaseActivity nor
            // a BaseFragment gets only the message and the logout.
            if (mView instanceof BaseActivity) {
                UiHelper.openActivity(((BaseActivity) mView), LoginActivity.class, null);
                AppManager.getInstance().finishAllActivity();
            } else if (mView instanceof BaseFragment) {
                UiHelper.openActivity(((BaseFragment) mView).getActivity(), LoginActivity.class, null);
                AppManager.getInstance().finishAllActivity();
            }
        } else {
            mView.showMessage(t.getMsg());
        }
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<HttpResult<T>> response) {
        super.onError(response);
        String message = response.getException().getMessage();
        // Same mapping as in BOBOCallback: a message starting with "Failed to connect" shows the
        // no-network text, and anything else shows the generic network error.
        if (message != null && message.startsWith("Failed to connect")) {
            mView.showMessage(R.string.msg_network_no);
        } else {
            mView.showMessage(R.string.msg_network_error);
        }
    }
}
