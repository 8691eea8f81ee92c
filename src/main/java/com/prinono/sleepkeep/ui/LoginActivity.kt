/*
 * Drives the phone-number login screen: the user requests an SMS code, enters it, accepts the
 * agreement and logs in. Text watchers on both fields and the TimeCount countdown share the isTime
 * flag to decide whether the Code and Login buttons accept clicks. A successful login stores the
 * returned token in UserHelper and then calls getSn. getSn loads the device list, stores the first
 * device's number and user name, and opens MainActivity. The back key needs two presses within two
 * seconds to exit the app.
 */
package com.prinono.sleepkeep.ui

import android.graphics.Color
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.prinono.sleepkeep.AppManager
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.common.HttpCallback
import com.prinono.sleepkeep.entity.EquipUserDataEntity
import com.prinono.sleepkeep.entity.EquipUserEntity
import com.prinono.sleepkeep.entity.UserTokenEntity
import com.prinono.sleepkeep.support.BaseActivity
import com.prinono.sleepkeep.support.showToast
import com.prinono.sleepkeep.uitls.AppUtils
import com.prinono.sleepkeep.uitls.UiHelper
import com.prinono.sleepkeep.uitls.UserHelper
import com.lzy.okgo.OkGo
import kotlinx.android.synthetic.main.activity_login.*

/**
 * 描述：登录
 *
 */
class LoginActivity : BaseActivity() {
    // Created in bindUI, so bindEvent's listeners rely on bindUI having run first.
    private lateinit var mTimeCount: TimeCount
    // True from the first countdown tick until onFinish, which keeps the phone watcher from
    // re-enabling the Code button mid-countdown.
    private var isTime = false

    override fun getLayoutId() = R.layout.activity_login

    override fun bindUI(rootView: View?) {
        // Counts 60 seconds with one-second ticks.
        mTimeCount = TimeCount(60000, 1000)
    }

    override fun bindEvent() {
        etTel.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Phone changes also affect Login, so the Login button state is refreshed here as
                // well.
                checkCodeInput()
                val tel = etTel.text.toString().trim()
                // The Code button stays disabled and gray-styled while the phone is blank or a
                // countdown is running.
                if (TextUtils.isEmpty(tel) || isTime) {
                    tvGetCode.isClickable = false
                    tvGetCode.setTextColor(Color.parseColor("#FF99A0B3"))
                    tvGetCode.setBackgroundResource(R.drawable.shape_stroke_gray_radius4_bg)
                } else {
                    tvGetCode.isClickable = true
                    tvGetCode.setTextColor(Color.parseColor("#FF6BC2B8"))
                    tvGetCode.setBackgroundResource(R.drawable.shape_stroke_main_radius4_bg)
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })

        etCode.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                checkCodeInput()
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })

        tvGetCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val tel = etTel.text.toString().trim()
                // The countdown starts as soon as the request is queued, without waiting for the
                // SMS response.
                OkGo.post<String>("http://203.0.113.10:8080/app/api/sendSms").tag(this@LoginActivity)
                    .params("phone", tel)
                    .execute(object : HttpCallback<String>(this@LoginActivity) {
                        override fun onSuccess(result: String?) {
                        }
                    })
                //60秒倒计时
                mTimeCount.start()
            }
        })

        cbPact.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Only recolors the agreement label; btnLogin reads the checkbox itself.
                tvPact.setTextColor(Color.parseColor(if (cbPact.isChecked) "#FF6BC2B8" else "#FF99A0B3"))
            }
        })

        tvPact.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                UiHelper.openWeb(context, "http://203.0.113.10:8080/app/page/agreement?lang=" + AppUtils.getLang())
            }
        })

        btnLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The agreement must be accepted before any login request is sent.
                if (!cbPact.isChecked) {
                    showMessage(getString(R.string.msg_login_agreenment))
                    return
                }

                val tel = etTel.text.toString().trim()
                val code = etCode.text.toString().trim()
                OkGo.post<UserTokenEntity>("http://203.0.113.10:8080/app/login").tag(this@LoginActivity)
                    .params("phone", tel)
                    .params("captcha", code)
                    .execute(object : HttpCallback<UserTokenEntity>(this@LoginActivity) {
                        // Stops the countdown, saves the token, then fetches devices; getSn, not
                        // this callback, opens MainActivity.
                        override fun onSuccess(result: UserTokenEntity) {
                            mTimeCount.cancel()
                            UserHelper.token = result.userToken
                            getSn()
                        }
                    })
            }
        })

        //初始化
        tvGetCode.isClickable = false
        // Both buttons start disabled, because no watcher fires until the user types.
        btnLogin.isClickable = false
    }

    //检查输入
    private fun checkCodeInput() {
        val tel = etTel.text.toString().trim()
        // Login is enabled only when both trimmed fields are non-empty; any other case falls
        // through to the disabled style.
        if (!TextUtils.isEmpty(tel)) {
            val code = etCode.text.toString().trim()
            if (!TextUtils.isEmpty(code)) {
                btnLogin.isClickable = true
                btnLogin.setBackgroundResource(R.drawable.shape_main_radius4_bg)
                return
            }
        }
        btnLogin.isClickable = false
        btnLogin.setBackgroundResource(R.drawable.shape_gray_radius4_bg)
    }

    //获取设备信息
    fun getSn() {
        // Only the first page is requested, and only its first entry is used.
        OkGo.post<EquipUserDataEntity>("http://203.0.113.10:8080/app/public/getEquipUsers").tag(this@LoginActivity)
            .params("pageNum", "1")
            .execute(object : HttpCallback<EquipUserDataEntity>(this@LoginActivity) {
                override fun onSuccess(result: EquipUserDataEntity?) {
                    val list: List<EquipUserEntity>? = result?.equipUsers
                    // With a null result or an empty list, sn and name are cleared to empty
                    // strings, so MainActivity opens either way.
                    if (!list.isNullOrEmpty()) {
                        UserHelper.sn = list[0].equip.equipNo
                        UserHelper.name = list[0].userName
                    } else {
                        UserHelper.sn = ""
                        UserHelper.name = ""
                    }
                    UiHelper.openActivity(this@LoginActivity, MainActivity::class.java)
                    finish()
                }
            })
    }

    // Starts at 0, so the first back press always shows the toast.
    private var firstTime: Long = 0

    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        // Example: a press at t shows the toast; a press at t+1500 ms exits; a press at t+2500 ms
        // toasts again and restarts the window.
        if (secondTime - firstTime > 2000) { //如果两次按键时间间隔大于2秒，则不退出
            showToast(getString(R.string.msg_quit))
            firstTime = secondTime //更新firstTime
        } else { //两秒内按下返回键，则退出APP
            AppManager.getInstance().AppExit()
        }
    }

    /**
     * @param millisInFuture    总计时长
     * @param countDownInterval 间隔时长
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        //计时完毕的方法
        override fun onFinish() {
            try {
                // Unlocks the Code button regardless of the phone field, which the watcher only
                // rechecks on the next edit.
                isTime = false
                //重新给Button设置文字
                tvGetCode.isClickable = true
                tvGetCode.setText(R.string.txt_login_get_code)
                tvGetCode.setTextColor(Color.parseColor("#FF6BC2B8"))
                tvGetCode.setBackgroundResource(R.drawable.shape_stroke_main_radius4_bg)
            } catch (ex: Exception) {
            }
        }

        //计时过程显示
        override fun onTick(millisUntilFinished: Long) {
            try {
                isTime = true
                tvGetCode.isClickable = false
                // Whole seconds come from integer division, so 59,400 ms left shows "59s".
                tvGetCode.setText("${millisUntilFinished / 1000}s")
                tvGetCode.setTextColor(Color.parseColor("#FF99A0B3"))
                tvGetCode.setBackgroundResource(R.drawable.shape_stroke_gray_radius4_bg)
            } catch (ex: Exception) {
            }
        }
    }
}
