/*
 * Collects a name, sex, birthday, height and weight for a user bound to a device number and posts
 * them as JSON, either adding a new user or updating an existing one. bindUI builds the date and
 * height/weight pickers, fills their option lists and reads the intent extras, and bindEvent
 * validates the form and sends the request. View tags carry state between the two: btnNext.tag "1"
 * selects update mode, and tvHeight.tag holds "height/weight" for the submit handler to split.
 * Success posts SnEvent, and add mode also opens SetSn3Activity and posts StepEvent before
 * finishing.
 */
package com.prinono.sleepkeep.ui.setsn

import android.text.TextUtils
import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.common.HttpCallback
import com.prinono.sleepkeep.event.SnEvent
import com.prinono.sleepkeep.event.StepEvent
import com.prinono.sleepkeep.support.BaseActivity
import com.prinono.sleepkeep.support.showToast
import com.prinono.sleepkeep.uitls.DateUtils
import com.prinono.sleepkeep.uitls.UiHelper
import com.prinono.sleepkeep.uitls.UserHelper
import com.lzy.okgo.OkGo
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import kotlinx.android.synthetic.main.activity_set_sn_2.*
import org.greenrobot.eventbus.EventBus

class SetSn2Activity : BaseActivity() {

    /**
     * Date-only picker that writes the chosen birthday into tvBirthday.
     */
    private lateinit var mTimePicker: TimePickerView
    /**
     * Two-column picker whose first column indexes heightList and whose second indexes weightList.
     */
    private lateinit var mHeightPicker: OptionsPickerView<String>

    /**
     * Filled in bindUI with "120".."200" (81 entries), while weightList gets "25".."150" (126
     * entries). Picker positions map straight into them, so position 0 means 120 cm or 25 kg.
     */
    private val heightList = ArrayList<String>()
    private val weightList = ArrayList<String>()

    /**
     * Read from the "equipNo" extra and sent only by the add request. userId is sent as
     * equipUserId only by the update request.
     */
    var equipNo: String = ""
    var userId: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_set_sn_2
    }

    override fun bindUI(rootView: View?) {
        barLayout.setTitle(R.string.title_set_sn_2)
        barLayout.addLeftBackImageButton().setOnClickListener { finish() }

        mTimePicker = TimePickerBuilder(
            this,
            OnTimeSelectListener { date, _ ->
                tvBirthday.text = DateUtils.getFormatTime("yyyy-MM-dd", date)
            })
            .setType(booleanArrayOf(true, true, true, false, false, false))//只显示年月日
            .build()

        mHeightPicker =
            OptionsPickerBuilder(this,
                OnOptionsSelectListener { options1, option2, options3, _ ->
                    tvHeight.text =
                        heightList[options1] + "cm/" + weightList[option2] + "kg"
                    // The tag keeps the bare numbers. For example, positions 55 and 45 give the
                    // text "175cm/70kg" and the tag "175/70", which the submit handler splits on
                    // "/".
                    tvHeight.tag = "${heightList[options1]}/${weightList[option2]}"
                })
                .build<String>()
        // No third column is passed, so only options1 and option2 carry meaning in the listener.
        mHeightPicker.setNPicker(heightList, weightList, null)

        // The lists are filled after being handed to setNPicker, and the listener reads them by
        // the same positions.
        for (i in 120..200) {
            heightList.add(i.toString())
        }

        for (i in 25..150) {
            weightList.add(i.toString())
        }

        // Without extras, equipNo and userId stay empty and the form starts blank.
        if (null != intent) {
            val bundle = intent.extras
            if (null != bundle) {
                equipNo = bundle.getString("equipNo", "")

                val show = bundle.getString("show", "")
                // An empty or missing "show" extra means add mode, with rbSex1 preselected and a
                // Next button whose tag is empty.
                if (TextUtils.isEmpty(show)) {
                    rbSex1.isChecked = true
                    btnNext.setText(R.string.btn_next)
                    btnNext.tag = ""
                } else {
                    // Any non-empty "show" means edit mode: the step indicator is hidden and the
                    // form is pre-filled from the extras.
                    viewStep.visibility = View.GONE
                    layoutStep.visibility = View.GONE

                    userId = bundle.getString("userId", "")
                    etName.setText(bundle.getString("userName", ""))
                    tvBirthday.text = bundle.getString("birthday", "")
                    // Only "1" checks rbSex1. Any other value, including a missing one, checks
                    // rbSex0, matching the "1"/"0" sent on submit.
                    if ("1" == bundle.getString("userSex", "")) {
                        rbSex1.isChecked = true
                    } else {
                        rbSex0.isChecked = true
                    }

                    val height = bundle.getString("height", "")
                    val weight = bundle.getString("weight", "")

                    // Missing height or weight extras still give a non-empty tag such as "/",
                    // which passes the height check and splits into two empty strings.
                    tvHeight.text = "${height}cm/${weight}kg"
                    tvHeight.tag = "${height}/${weight}"

                    btnNext.setText(R.string.btn_sure)
                    btnNext.tag = "1"
                }
            }
        }
    }

    override fun bindEvent() {
        btnNext.setOnClickListener {
            // Fields are checked in the order name, birthday, height. The first empty one shows
            // its toast and stops the submit.
            val name = etName.text.toString().trim()
            if (TextUtils.isEmpty(name)) {
                showToast(getString(R.string.msg_name))
                return@setOnClickListener
            }

            val birthday = tvBirthday.text.toString()
            if (TextUtils.isEmpty(birthday)) {
                showToast(getString(R.string.msg_birthday))
                return@setOnClickListener
            }

            // tvHeight.tag is null until the picker or the extras set it, so it reads as empty and
            // blocks the submit.
            val height = (tvHeight.tag ?: "").toString()
            if (TextUtils.isEmpty(height)) {
                showToast(getString(R.string.msg_height))
                return@setOnClickListener
            }

            // The split yields [height, weight], for example "175/70" gives ["175", "70"]. Indexes
            // 0 and 1 feed the request maps.
            val highAndWeight = height.split("/")

            // tag 为 "1" 时修改已有用户，否则新增用户
            if ("1" == btnNext.tag.toString()) {
                // Update request: it identifies the user by equipUserId and sends sex as "1" when
                // rbSex1 is checked, else "0".
                OkGo.post<String>("http://203.0.113.10:8080/app/public/updateEquipUser").tag(this@SetSn2Activity)
                    .upJson(
                        mGson.toJson(
                            mapOf(
                                Pair("equipUserId", userId),
                                Pair("userName", name),
                                Pair(
                                    "userSex",
                                    if (rbSex1.isChecked) "1" else "0"
                                ),
                                Pair("birthday", birthday),
                                Pair("height", highAndWeight[0]),
                                Pair("weight", highAndWeight[1])
                            )
                        )
                    )
                    .execute(object : HttpCallback<String>(this@SetSn2Activity) {
                        // Only the cached name is refreshed here, and SnEvent is posted before
                        // this screen closes.
                        override fun onSuccess(s: String?) {
                            UserHelper.name = name
                            EventBus.getDefault().post(SnEvent())
                            finish()
                        }
                    })
            } else {
                // Add request: it sends the same profile fields, plus equipNo in place of
                // equipUserId.
                OkGo.post<String>("http://203.0.113.10:8080/app/public/addEquipUser").tag(this@SetSn2Activity)
                    .upJson(
                        mGson.toJson(
                            mapOf(
                                Pair("userName", name),
                                Pair(
                                    "userSex",
                                    if (rbSex1.isChecked) "1" else "0"
                                ),
                                Pair("birthday", birthday),
                                Pair("height", highAndWeight[0]),
                                Pair("weight", highAndWeight[1]),
                                Pair("equipNo", equipNo)
                            )
                        )
                    )
                    .execute(object : HttpCallback<String>(this@SetSn2Activity) {
                        override fun onSuccess(s: String?) {
                            // The cached sn and name are set only when no sn is stored yet, so an
                            // existing cached device is left unchanged.
                            if (TextUtils.isEmpty(UserHelper.sn)) {
                                UserHelper.sn = equipNo
                                UserHelper.name = name
                            }
                            EventBus.getDefault().post(SnEvent())

                            // Add mode continues the flow: SetSn3Activity opens, then StepEvent is
                            // posted, and this screen finishes.
                            UiHelper.openActivity(context, SetSn3Activity::class.java)
                            EventBus.getDefault().post(StepEvent())
                            finish()
                        }
                    })
            }
        }

        layoutBirthday.setOnClickListener {
            // The isShowing guard stops a second show on repeated taps. The keyboard is hidden
            // first so it doesn't cover the picker.
            if (!mTimePicker.isShowing) {
                QMUIKeyboardHelper.hideKeyboard(etName)
                mTimePicker.show()
            }
        }

        layoutHeight.setOnClickListener {
            // Same guard and keyboard handling as the birthday picker, applied to the
            // height/weight picker.
            if (!mHeightPicker.isShowing) {
                QMUIKeyboardHelper.hideKeyboard(etName)
                mHeightPicker.show()
            }
        }
    }
}
