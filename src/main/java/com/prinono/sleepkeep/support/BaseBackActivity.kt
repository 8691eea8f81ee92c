package com.prinono.sleepkeep.support

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.prinono.sleepkeep.AppManager
import com.lzy.okgo.OkGo
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

/**
 * 单Activity基类
 */
abstract class BaseBackActivity : AppCompatActivity() {

    protected lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        setContentView(getLayoutId())
        mContext = this
        AppManager.getInstance().addActivity(this)
        // These run last, after the layout is set and mContext is assigned, so subclasses can use
        // both.
        initTopBar()
        initView()
    }

    override fun onDestroy() {
        // Requests tagged with this activity are cancelled before the activity itself is torn
        // down.
        OkGo.getInstance().cancelTag(this)
        super.onDestroy()
        AppManager.getInstance().removeActivity(this)
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun initTopBar()

    protected abstract fun initView()
}
