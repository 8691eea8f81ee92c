/*
 * Shows the splash layout, then after 1500 ms opens LoginActivity when UserHelper.token is null or
 * empty, or MainActivity otherwise. It then finishes itself, so pressing back does not return to
 * the splash.
 */
package com.prinono.sleepkeep.ui

import android.os.Handler
import android.text.TextUtils
import android.view.View
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.support.BaseActivity
import com.prinono.sleepkeep.uitls.UiHelper
import com.prinono.sleepkeep.uitls.UserHelper

class SplashActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun bindUI(rootView: View?) {
        Handler().postDelayed({
            if (TextUtils.isEmpty(UserHelper.token)) {
                UiHelper.openActivity(this@SplashActivity, LoginActivity::class.java)
            } else {
                UiHelper.openActivity(this@SplashActivity, MainActivity::class.java)
            }
            this@SplashActivity.finish()
        }, 1500)
    }
}
