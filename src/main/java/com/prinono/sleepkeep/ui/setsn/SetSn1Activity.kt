/*
 * First step of serial-number registration: the Next button asks for camera permission and opens
 * ScanSnActivity only when it is granted, otherwise it shows a toast. The screen also subscribes
 * to StepEvent and closes itself when one is posted.
 */
package com.prinono.sleepkeep.ui.setsn

import android.view.View
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.event.StepEvent
import com.prinono.sleepkeep.support.BaseActivity
import com.prinono.sleepkeep.support.showToast
import com.prinono.sleepkeep.uitls.UiHelper
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import kotlinx.android.synthetic.main.activity_set_sn_1.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 注册设备序列号1
 */
class SetSn1Activity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_set_sn_1
    }

    override fun bindEvent() {

        btnNext.setOnClickListener {
            // Permission is requested on every tap, because the scanner screen needs the camera.
            AndPermission.with(context)
                .runtime()
                .permission(Permission.Group.CAMERA)
                .onGranted {
                    UiHelper.openActivity(context, ScanSnActivity::class.java)
                }
                .onDenied {
                    showToast(getString(R.string.msg_permissions))
                }
                .start()
        }
    }

    override fun bindUI(rootView: View?) {
        barLayout.addLeftBackImageButton().setOnClickListener {
            finish()
        }
    }

    override fun useEventBus(): Boolean {
        // Returning true opts this screen into the EventBus handling offered by BaseActivity.
        return true
    }
    /**
     * Handled on the main thread; any StepEvent closes this screen, whatever it contains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStepEvent(event: StepEvent) {
        finish()
    }
}
