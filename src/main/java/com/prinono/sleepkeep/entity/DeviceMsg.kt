/*
 * Carries six String fields, so timestamp and createTime are text rather than numbers.
 */
package com.prinono.sleepkeep.entity

data class DeviceMsg(
    var message: String,
    var timestamp: String,
    var sn: String,
    var type: String,
    var userName: String,
    var createTime: String
)
