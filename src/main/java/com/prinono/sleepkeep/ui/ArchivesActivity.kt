/*
 * Lists the device and user entries the server returns and lets each row open network setup, edit
 * its user's details or unbind its device. initData fetches one page of up to 100 entries. When no
 * current device is stored in UserHelper, it makes the first entry's device the current one, then
 * fills mAdapter. Each row binding asks the server separately whether that row's device is online.
 * Unbinding posts to the server, clears UserHelper if the unbound device was the current one, and
 * posts an SnEvent; onSnEvent reloads the list only when the event's update flag is true.
 */
package com.prinono.sleepkeep.ui

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.common.BOBOCallback
import com.prinono.sleepkeep.common.HttpCallback
import com.prinono.sleepkeep.entity.EquipUserDataEntity
import com.prinono.sleepkeep.entity.EquipUserEntity
import com.prinono.sleepkeep.event.SnEvent
import com.prinono.sleepkeep.support.BaseActivity
import com.prinono.sleepkeep.ui.setsn.SetSn2Activity
import com.prinono.sleepkeep.ui.setsn.SetSn5Activity
import com.prinono.sleepkeep.uitls.DateUtils
import com.prinono.sleepkeep.uitls.StringUtils
import com.prinono.sleepkeep.uitls.UiHelper
import com.prinono.sleepkeep.uitls.UserHelper
import com.lzy.okgo.OkGo
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.popup.QMUIListPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import kotlinx.android.synthetic.main.activity_archives.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ArchivesActivity : BaseActivity() {

    /**
     * Binds one EquipUserEntity to an item_archives row. Rows are recycled, so convert runs again,
     * with its online request, each time a row is reused for another entry.
     */
    private val mAdapter = object : BaseQuickAdapter<EquipUserEntity, BaseViewHolder>(R.layout.item_archives, null) {

        override fun convert(helper: BaseViewHolder?, item: EquipUserEntity?) {
            val equipNo = item?.equip?.equipNo
            // Registering these two child views is what lets the item-child click listener in
            // bindUI receive taps on them.
            helper?.addOnClickListener(R.id.tvSetNet)
                    ?.addOnClickListener(R.id.ivMore)
            helper?.setText(R.id.tvName, item?.userName)
            helper?.setText(R.id.tvIcon, StringUtils.getTextHead(item?.userName))
            // A userSex of "1" selects the man text; any other value, including null, selects the
            // woman text. The age comes from DateUtils applied to the birthday.
            helper?.setText(R.id.tvInfo, "${getString(if (item?.userSex == "1") R.string.txt_sex_man else R.string.txt_sex_woman)} ${String.format(getString(R.string.txt_years), DateUtils.getAgeByBirth(item?.birthday))}")
            helper?.setText(R.id.tvDevice, String.format(getString(R.string.txt_device), equipNo))
            // Only the first 11 characters of bindTime are shown.
            helper?.setText(R.id.tvBindTime, String.format(getString(R.string.txt_bind_time), item?.equip?.bindTime?.substring(0, 11)))
            // The row remembers its device; a late answer for a device it no longer shows is dropped.
            helper?.itemView?.tag = equipNo
            // Tagging the request with the activity groups it with the screen's other requests
            // under one tag. A request goes out on every bind, so scrolling back to a row asks
            // again.
            OkGo.get<Boolean>("http://api.device-status.example/get/isHardwareOnline/$equipNo").tag(this@ArchivesActivity).execute(object : BOBOCallback<Boolean>(this@ArchivesActivity, false) {
                override fun onSuccess(t: Boolean?) {
                    // Example: a row is bound to device A, then recycled for device B before A's
                    // answer arrives. The tag now holds B, so A's answer returns here and cannot
                    // overwrite B's state.
                    if (helper?.itemView?.tag != equipNo) return
                    // A null answer is treated like false: it shows the second state text in red.
                    helper?.setText(R.id.tvNetState, getString(if (t == true) R.string.txt_device_state_1 else R.string.txt_device_state_2))
                    helper?.setTextColor(R.id.tvNetState, if (t == true) Color.parseColor("#ff6bc2b8") else Color.RED)
                }
            })
        }
    }

    override fun bindUI(rootView: View?) {
        barLayout.setTitle(R.string.txt_mine_my_data)
        barLayout.addLeftBackImageButton().setOnClickListener { finish() }
        // The empty view is shown when the adapter has no data, including after setNewData(null).
        mAdapter.emptyView = getEmptyView()
        mAdapter.setOnItemChildClickListener { _, view, i ->
            val entity = mAdapter.data[i] ?: return@setOnItemChildClickListener
            // These values are captured when the row is tapped, so a later unbind confirmation
            // sends this row's device and user even if the list has been reloaded meanwhile.
            val equipNo = entity.equip.equipNo
            val equipUserId = entity.equipUserId
            // This opens the same screen with the same bundle as popup position 0, so both entry
            // points behave alike.
            if (view.id == R.id.tvSetNet) {
                val bundle = Bundle()
                bundle.putString("equipNo", entity.equip.equipNo)
                bundle.putString("show", "1")
                UiHelper.openActivity(context, SetSn5Activity::class.java, bundle)
            } else if (view.id == R.id.ivMore) {
                // The order of this list fixes the positions handled in the when below: 0 is
                // network, 1 is user info, 2 is unbind.
                val list = arrayListOf(
                        ItemBean(R.mipmap.icon_menu_1, R.string.menu_network),
                        ItemBean(R.mipmap.icon_menu_2, R.string.menu_info),
                        ItemBean(R.mipmap.icon_menu_3, R.string.menu_unbind)
                )
                val adapter = ItemAdapter(list)
                val popup = QMUIListPopup(context, QMUIPopup.DIRECTION_NONE, adapter)
                // The popup has a fixed size of 120 by 200 dp, converted to pixels for this
                // display.
                val width = QMUIDisplayHelper.dp2px(context, 120)
                val height = QMUIDisplayHelper.dp2px(context, 200)
                // Whichever position is chosen, the popup is dismissed after its branch runs.
                popup.create(width, height) { _, _, position, _ ->
                    when (position) {
                        0 -> {
                            //网络设置
                            val bundle = Bundle()
                            bundle.putString("equipNo", entity.equip.equipNo)
                            bundle.putString("show", "1")
                            UiHelper.openActivity(context, SetSn5Activity::class.java, bundle)
                        }
                        1 -> {
                            //更改用户信息
                            val bundle = Bundle()
                            bundle.putString("userId", entity.equipUserId)
                            bundle.putString("userName", entity.userName)
                            bundle.putString("userSex", entity.userSex)
                            bundle.putString("birthday", entity.birthday)
                            // Height and weight are passed as strings, like every other value in
                            // this bundle.
                            bundle.putString("height", entity.height.toString())
                            bundle.putString("weight", entity.weight.toString())
                            bundle.putString("show", "1")
                            UiHelper.openActivity(context, SetSn2Activity::class.java, bundle)
                        }
                        2 -> {
                            //解绑设备
                            QMUIDialog.MessageDialogBuilder(context)
                                    .setMessage(R.string.dialog_unbind)
                                    .addAction(R.string.btn_cancel) { dialog, _ -> dialog.dismiss() }
                                    .addAction(R.string.btn_sure) { dialog, _ ->
                                        OkGo.post<String>("http://203.0.113.10:8080/app/public/unbindEquip")
                                                .tag(this@ArchivesActivity)
                                                .upJson(mGson.toJson(mapOf("equipNo" to equipNo, "equipUserId" to equipUserId)))
                                                .execute(object : HttpCallback<String>(this@ArchivesActivity) {
                                                    override fun onSuccess(t: String?) {
                                                        // UserHelper is cleared only when the unbound device
                                                        // is the current one; unbinding any other device
                                                        // leaves it unchanged.
                                                        if (UserHelper.sn == equipNo) {
                                                            UserHelper.sn = ""
                                                            UserHelper.name = ""
                                                        }
                                                        // Posts an SnEvent with its default arguments, so
                                                        // subscribers such as onSnEvent can react to the
                                                        // unbind.
                                                        EventBus.getDefault().post(SnEvent())
                                                    }
                                                })
                                        // The dialog closes as soon as the request is sent,
                                        // without waiting for the server's answer.
                                        dialog.dismiss()
                                    }
                                    .create()
                                    .show()
                        }
                    }
                    popup.dismiss()
                }
                popup.setAnimStyle(3)
                popup.setPreferredDirection(QMUIPopup.DIRECTION_BOTTOM)
                popup.show(view)
            }
        }
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = mAdapter
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // One request fetches page 1 with a page size of 100, so any entries beyond the first 100
        // are never shown.
        OkGo.post<EquipUserDataEntity>("http://203.0.113.10:8080/app/public/getEquipUsers")
                .tag(this)
                .params("pageNum", "1")
                .params("pageSize", "100")
                .execute(object : HttpCallback<EquipUserDataEntity>(this) {
                    override fun onSuccess(t: EquipUserDataEntity?) {
                        t?.equipUsers?.let {
                            // Example: if UserHelper.sn is empty and the server returns [A, B],
                            // A's device and user name become current. If sn is already set, it is
                            // kept even when that device is not in the list.
                            if (it.isNotEmpty() && TextUtils.isEmpty(UserHelper.sn)) {
                                UserHelper.sn = it[0].equip.equipNo
                                UserHelper.name = it[0].userName
                            }
                        }
                        // The whole list is replaced. A null response or null list reaches
                        // setNewData as null.
                        mAdapter.setNewData(t?.equipUsers)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // onFinish runs after success or failure, so SnEvent(false) is posted
                        // whenever a load ends.
                        EventBus.getDefault().post(SnEvent(false))
                    }
                })
    }

    private fun getEmptyView(): View {
        // Passing the recycler's parent lets the inflater apply that parent's layout params, while
        // false leaves the view unattached so the adapter can place it.
        val mEmptyView = layoutInflater.inflate(R.layout.layout_empty_message, mRecyclerView.parent as ViewGroup, false)
        mEmptyView.findViewById<TextView>(R.id.tvMessage).setText(R.string.empty_device)
        return mEmptyView
    }

    /**
     * Events are delivered on the main thread, so the reload and its adapter updates start there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSnEvent(event: SnEvent) {
        if (event.update) {
            // Null is passed because no saved state is being restored on a reload.
            initData(null)
        }
    }

    override fun getLayoutId() = R.layout.activity_archives

    override fun useEventBus() = true

    /**
     * Holds a drawable resource id and a string resource id for one popup menu row.
     */
    data class ItemBean(var img: Int, var name: Int)

    /**
     * Feeds the popup's rows from list, reusing row views through a ViewHolder kept in each view's
     * tag.
     */
    inner class ItemAdapter(var list: List<ItemBean>) : BaseAdapter() {

        var mInflater: LayoutInflater = LayoutInflater.from(context)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val holder: ViewHolder
            // A new view gets a fresh holder stored in its tag. A recycled view takes the holder
            // from its tag, which works only because every view this adapter returns was created
            // in this branch.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.popup_item_archives, null)
                holder = ViewHolder()
                holder.ivIcon = view.findViewById(R.id.ivIcon) as ImageView
                holder.tvTitle = view.findViewById(R.id.tvTitle) as TextView
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }
            holder.ivIcon.setImageResource(list[position].img)
            holder.tvTitle.setText(list[position].name)
            return view
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        override fun getCount(): Int {
            return list.size
        }

        /**
         * The row id is simply its position, which is enough because the list never changes after
         * the popup is built.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        private inner class ViewHolder {
            lateinit var ivIcon: ImageView
            lateinit var tvTitle: TextView
        }
    }
}
