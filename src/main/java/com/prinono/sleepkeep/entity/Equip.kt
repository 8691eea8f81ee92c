package com.prinono.sleepkeep.entity

/**
 * @param bindTime 绑定时间
 * @param equipInfo 设备信息
 * @param equipNo 设备编号
 * @param equipType 设备类型
 */


data class Equip(
    val bindTime: String,
    val createTime: Any,
    val equipInfo: String,
    val equipNo: String,
    val equipType: String,
    val equipUserId: Any,
    val id: Int,
    val isBind: String,
    val nowTime: Any,
    val params: Params,
    val updateTime: Any
)
