/*
 * One step of the device setup flow: it shows a titled screen whose Next button opens
 * SetSn4Activity and closes itself on StepEvent.
 */
package com.prinono.sleepkeep.ui.setsn

import android.view.View
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.event.StepEvent
import com.prinono.sleepkeep.support.BaseActivity
import com.prinono.sleepkeep.uitls.UiHelper
import kotlinx.android.synthetic.main.activity_set_sn_3.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SetSn3Activity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_set_sn_3
    }

    override fun bindUI(rootView: View?) {
        barLayout.setTitle(R.string.title_set_sn_3)
        barLayout.addLeftBackImageButton().setOnClickListener { finish() }
    }

    override fun bindEvent() {
        btnNext.setOnClickListener {
            UiHelper.openActivity(context, SetSn4Activity::class.java)
        }
    }

    /**
     * Closes this step whenever a StepEvent arrives, handled on the main thread, together with
     * useEventBus() returning true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStepEvent(event: StepEvent) {
        finish()
    }

    override fun useEventBus(): Boolean {
        return true
    }
}
