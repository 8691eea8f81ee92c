/*
 * Base fragment that inflates its layout only once and reuses that root view each time its view is
 * rebuilt, running its setup hooks only after the first inflation. It holds back onLazyLoad until
 * onActivityCreated has run and the page is visible, and then calls it at most once. IView is
 * implemented with QMUI tip dialogs. On destroy it cancels OkGo requests tagged with this
 * fragment, unregisters from EventBus and clears pending handler posts.
 */
package com.prinono.sleepkeep.support

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.support.annotation.UiThread
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import org.greenrobot.eventbus.EventBus

/**
 * 懒加载基类
 */
abstract class BaseFragment : Fragment(), IView {

    /**
     * Bound to the creating thread's looper; onDestroy empties its queue so delayed tip dismissals
     * don't run after destruction.
     */
    protected val mHandler = Handler()
    protected val mGson = Gson()
    private var mRootView: View? = null
    private var mTipDialog: QMUITipDialog? = null
    /**
     * Set in onActivityCreated; lazyLoad needs it because setUserVisibleHint can arrive before the
     * view exists.
     */
    private var isPrepared = false
    private var isLazyLoaded = false
    private var isRootView = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // isRootView tells onViewCreated whether the setup hooks still have to run for this root.
        if (mRootView == null) {
            isRootView = true
            mRootView = inflater.inflate(getLayoutId(), container, false)
        } else {
            isRootView = false
        }
        // A reused root may still sit in its old parent, and a view can't be added to a second
        // parent, so it is detached first.
        mRootView?.parent?.let { (it as ViewGroup).removeView(mRootView) }
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isRootView) {
            bindUI(view)
            bindEvent()
            initData(savedInstanceState)
            // The isRegistered check avoids a second register call, which EventBus rejects with an
            // exception.
            if (useEventBus() && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        OkGo.getInstance().cancelTag(this)
        if (useEventBus()) EventBus.getDefault().unregister(this)

        super.onDestroy()

        mTipDialog = null

        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isPrepared = true
        lazyLoad()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        lazyLoad()
    }

    private fun lazyLoad() {
        // Example: in a pager, a true hint before onActivityCreated does nothing, and
        // onActivityCreated then loads; once isLazyLoaded is set, later hint changes are ignored.
        if (userVisibleHint && isPrepared && !isLazyLoaded) {
            onLazyLoad()
            isLazyLoaded = true
        }
    }

    override fun showLoading() {
        try {
            // Any open loading dialog is closed first so only one shows; errors such as a detached
            // fragment are swallowed.
            hideLoading()
            mTipDialog = null
            mTipDialog = QMUITipDialog.Builder(context).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
            mTipDialog?.show()
        } catch (e: Exception) {

        }
    }

    override fun hideLoading() {
        try {
            if (mTipDialog != null && mTipDialog!!.isShowing) {
                mTipDialog!!.dismiss()
            }
        } catch (e: Exception) {

        }
    }

    override fun showMessage(msg: String?) {
        try {
            hideLoading()
            if (TextUtils.isEmpty(msg)) {
                return
            }
            val tip = QMUITipDialog.Builder(context).setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO).setTipWord(msg).create()
            tip.show()
            mHandler.postDelayed({
                tip.dismiss()
            }, 1500)
        } catch (e: Exception) {

        }
    }

    override fun showMessage(reId: Int?) {
        reId?.let { showMessage(getString(it)) }
    }

    /** The kept root, also while a pager has the page detached, so events still reach its views. */
    override fun getView(): View? = mRootView

    /** The host activity; only valid while attached. */
    override fun getContext(): Activity = activity!!

    protected abstract fun getLayoutId(): Int

    abstract fun bindUI(rootView: View?)

    open fun bindEvent() {}

    open fun initData(savedInstanceState: Bundle?) {}

    open fun useEventBus() = false

    @UiThread
    open fun onLazyLoad() {}
}
