/*
 * Base for the app's activities. onCreate sets a translucent status bar and the layout, records
 * the activity in AppManager, then calls the subclass hooks bindUI, bindEvent and initData in that
 * order. onDestroy undoes these registrations. Through IView it also offers one loading dialog at
 * a time and short info tips.
 */
package com.prinono.sleepkeep.support

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View

import com.google.gson.Gson
import com.prinono.sleepkeep.AppManager
import com.lzy.okgo.OkGo
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import org.greenrobot.eventbus.EventBus

/**
 * 单Activity基类
 */
abstract class BaseActivity : AppCompatActivity(), IView {

    protected lateinit var mContext: Context
    val context: Activity get() = this
    protected val mGson = Gson()
    protected val mHandler = Handler()
    private var mTipDialog: QMUITipDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        setContentView(getLayoutId())
        mContext = this
        // Registered so AppManager.finishAllActivity can finish it; onDestroy removes it again.
        AppManager.getInstance().addActivity(this)
        // These run last, after the layout is set and mContext is assigned, so subclasses can use
        // both.
        if (useEventBus()) EventBus.getDefault().register(this)
        // bindUI gets the content frame that holds the inflated layout.
        bindUI(findViewById(android.R.id.content))
        bindEvent()
        initData(savedInstanceState)
    }

    override fun onDestroy() {
        // Requests tagged with this activity are cancelled before the activity itself is torn
        // down.
        OkGo.getInstance().cancelTag(this)
        if (useEventBus()) EventBus.getDefault().unregister(this)
        hideLoading()
        // Drops pending posts, such as a tip's delayed dismiss, so none of them runs on a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
        AppManager.getInstance().removeActivity(this)
    }

    protected abstract fun getLayoutId(): Int

    abstract fun bindUI(rootView: View?)

    open fun bindEvent() {}

    open fun initData(savedInstanceState: Bundle?) {}

    /**
     * Subclasses that subscribe to events override this to return true. It is read in both
     * onCreate and onDestroy, so it must not change in between.
     */
    open fun useEventBus() = false

    override fun showLoading() {
        // Any earlier loading dialog is closed first, so mTipDialog holds at most one.
        hideLoading()
        mTipDialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
        mTipDialog?.show()
    }

    override fun hideLoading() {
        if (mTipDialog?.isShowing == true) mTipDialog?.dismiss()
        mTipDialog = null
    }

    override fun showMessage(msg: String?) {
        hideLoading()
        // A null or empty message only dismisses the current dialog; the tip closes itself.
        if (TextUtils.isEmpty(msg) || isFinishing) return
        val tip = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO).setTipWord(msg).create()
        tip.show()
        mHandler.postDelayed({ tip.dismiss() }, 1500)
    }

    override fun showMessage(reId: Int?) {
        // A null resource id shows nothing; otherwise the string goes through showMessage(String).
        reId?.let { showMessage(getString(it)) }
    }
}
