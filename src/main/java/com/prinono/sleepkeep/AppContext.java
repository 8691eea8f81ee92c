/*
 * Application subclass that, at process start, stores itself in a static field and then sets up
 * the OkGo HTTP client, a file UploadManager and Bugly reporting, in that order. Static getters
 * hand out the instance and the UploadManager. Both return null until onCreate has run.
 */
package com.prinono.sleepkeep;

import android.support.multidex.MultiDexApplication;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.utils.OkLogger;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

public class AppContext extends MultiDexApplication {

    private static AppContext mContext;
    private static UploadManager uploadManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be assigned before initHttp, because initHttp passes mContext to OkGo.
        // Assigning it later would initialise OkGo with null.
        mContext = this;

        initHttp();
        initQiniu();
        initBugly();
    }

    private void initBugly() {
        Beta.autoInit = true;
        // Bugly initialises its upgrade module, but no upgrade check runs automatically at
        // startup.
        Beta.autoCheckUpgrade = false;
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    private void initHttp() {
        //必须调用初始化
        OkGo.getInstance().init(mContext);

        OkLogger.debug("SmartSleep", false);
    }

    private void initQiniu() {
        Configuration config = new Configuration.Builder()
                .build();

        uploadManager = new UploadManager(config);
    }

    public static UploadManager getUploadManager() {
        return uploadManager;
    }

    public static synchronized AppContext getInstance() {
        return mContext;
    }
}
