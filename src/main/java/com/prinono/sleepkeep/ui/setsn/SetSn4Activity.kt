/*
 * Setup step where a checkbox must be ticked before the Next button opens SetSn5Activity. A
 * StepEvent closes the screen.
 */
package com.prinono.sleepkeep.ui.setsn

import android.view.View
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.event.StepEvent
import com.prinono.sleepkeep.support.BaseActivity
import com.prinono.sleepkeep.uitls.UiHelper
import kotlinx.android.synthetic.main.activity_set_sn_4.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SetSn4Activity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_set_sn_4
    }

    override fun bindUI(rootView: View?) {
        barLayout.setTitle(R.string.title_set_sn_4)
        barLayout.addLeftBackImageButton().setOnClickListener { finish() }
    }

    override fun bindEvent() {
        // Each tap syncs the button with the box. Checked enables clicks with the main background,
        // and unchecked disables them and shows gray.
        cbSet.setOnClickListener {
            if (cbSet.isChecked) {
                btnNext.isClickable = true
                btnNext.setBackgroundResource(R.drawable.shape_main_radius4_bg)
            } else {
                btnNext.isClickable = false
                btnNext.setBackgroundResource(R.drawable.shape_gray_radius4_bg)
            }
        }

        btnNext.setOnClickListener {
            UiHelper.openActivity(context, SetSn5Activity::class.java)
        }

        // Set after the listener because setOnClickListener makes a view clickable again. The
        // button starts disabled until the box is checked.
        btnNext.isClickable = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStepEvent(event: StepEvent) {
        finish()
    }

    override fun useEventBus(): Boolean {
        return true
    }
}
