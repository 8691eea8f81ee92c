/*
 * Binds each DeviceMsg to a row: labelled user name, shortened creation time and message text.
 */
package com.prinono.sleepkeep.ui.fragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.entity.DeviceMsg

class DeviceMsgAdapter(layoutId: Int, data: MutableList<DeviceMsg>?) : BaseQuickAdapter<DeviceMsg, BaseViewHolder>(layoutId, data) {

    override fun convert(helper: BaseViewHolder?, item: DeviceMsg?) {
        helper?.setText(R.id.tvTitle, "设备用户：" + item?.userName)
        // Keeps characters 5 through 15 of createTime; shorter strings make substring throw.
        helper?.setText(R.id.tvTime, item?.createTime?.substring(5, 16))
        helper?.setText(R.id.tvMessage, item?.message)
    }
}
