package com.prinono.sleepkeep.entity

/**
 * All fields are var, so changing one alters equals and hashCode, which breaks lookups in sets or
 * map keys.
 */
data class RealDataVO(
    var breathe: String,  // 呼吸率
    var breatheStatus: Int,  // 呼吸率状态
    var goodData: Boolean, // 是否数据准确
    var heart: String,  // 心率
    var heartStatus: Int,  // 心率状态
    var sn: String,
    var spo2: String,  // 血氧
    var spo2Status: String,  // 血氧状态
    var status: Int,  // 设备状态
    var timestamp: Long // 时间戳
)
