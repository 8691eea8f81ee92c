/*
 * Builds the personal page: a header with the bound device and user, or a tip when none is bound,
 * plus entries that open archives, device setup, web pages, feedback and logout. update() fills
 * the header from UserHelper; it runs from initData and again on each SnEvent delivered on the
 * main thread.
 */
package com.prinono.sleepkeep.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.event.SnEvent
import com.prinono.sleepkeep.support.BaseFragment
import com.prinono.sleepkeep.ui.ArchivesActivity
import com.prinono.sleepkeep.ui.FeedbackActivity
import com.prinono.sleepkeep.ui.LoginActivity
import com.prinono.sleepkeep.ui.setsn.SetSn1Activity
import com.prinono.sleepkeep.uitls.AppUtils
import com.prinono.sleepkeep.uitls.StringUtils
import com.prinono.sleepkeep.uitls.UiHelper
import com.prinono.sleepkeep.uitls.UserHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.fragment_mine.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        update()
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
    }

    override fun bindUI(rootView: View?) {
        barLayout.setTitle(R.string.title_mine)
    }

    /**
     * Each web entry appends AppUtils.getLang() as the lang query parameter so the page matches
     * the app language.
     */
    override fun bindEvent() {
        tvFile.setOnClickListener {
            UiHelper.openActivity(context, ArchivesActivity::class.java)
        }
        tvAddSn.setOnClickListener {
            UiHelper.openActivity(context, SetSn1Activity::class.java)
        }
        tvIssue.setOnClickListener {
            UiHelper.openWeb(context, "http://203.0.113.10:8080/app/page/problems?lang=" + AppUtils.getLang())
        }
        tvPopular.setOnClickListener {
            UiHelper.openWeb(context, "http://203.0.113.10:8080/app/page/sleepScience?lang=" + AppUtils.getLang())
        }
        tvSuggest.setOnClickListener {
            UiHelper.openActivity(context, FeedbackActivity::class.java)
        }
        tvProtocol.setOnClickListener {
            UiHelper.openWeb(context, "http://203.0.113.10:8080/app/page/agreement?lang=" + AppUtils.getLang())
        }
        btnLogout.setOnClickListener {

            // Asks for confirmation first; cancel only closes the dialog.
            QMUIDialog.MessageDialogBuilder(context)
                .setMessage(R.string.dialog_quit)
                .addAction(R.string.btn_cancel) { dialog, index -> dialog.dismiss() }
                .addAction(R.string.btn_sure) { dialog, index ->
                    dialog.dismiss()
                    // Clears the stored user, opens the login screen and then finishes the hosting
                    // activity so it is removed.
                    UserHelper.logout()
                    UiHelper.openActivity(context, LoginActivity::class.java)
                    context.finish()
                }.create().show()
        }
    }

    override fun useEventBus(): Boolean = true

    private fun update() {
        // An empty or null UserHelper.sn means no device is bound: only the tip shows and the
        // header views and archives entry are hidden.
        if (TextUtils.isEmpty(UserHelper.sn)) {
            // 未绑定终端
            tvNotSnTip.visibility = View.VISIBLE

            tvHead.visibility = View.GONE
            tvName.visibility = View.GONE
            tvSn.visibility = View.GONE
            tvFile.visibility = View.GONE

        } else {
            // txt_device is a format string that receives the sn value.
            tvSn.text = String.format(getString(R.string.txt_device), UserHelper.sn)
            tvName.text = UserHelper.name
            // The head badge text is derived from the name by StringUtils.getTextHead.
            tvHead.text = StringUtils.getTextHead(UserHelper.name)

            tvNotSnTip.visibility = View.GONE
            tvHead.visibility = View.VISIBLE
            tvName.visibility = View.VISIBLE
            tvSn.visibility = View.VISIBLE
            tvFile.visibility = View.VISIBLE
        }
    }

    /**
     * Refreshes the header from UserHelper whenever an SnEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSnEvent(event: SnEvent) {
        update()
    }
}
