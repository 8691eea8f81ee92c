/*
 * Binds each Reminds item to a row: fixed notice title, shortened remindTime and remindTitle.
 */
package com.prinono.sleepkeep.ui.fragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.entity.Reminds

class RemindAdapter(layoutId: Int, data: MutableList<Reminds>?) : BaseQuickAdapter<Reminds, BaseViewHolder>(layoutId, data) {

    override fun convert(helper: BaseViewHolder?, item: Reminds?) {
        helper?.setText(R.id.tvTitle, "消息通知")
        // Keeps characters 5 through 15 of remindTime; fewer than 16 characters make substring
        // throw.
        helper?.setText(R.id.tvTime, item?.remindTime?.substring(5, 16))
        helper?.setText(R.id.tvMessage, item?.remindTitle)
    }
}
