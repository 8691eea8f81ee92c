/*
 * Holds a page count together with a list of Reminds messages and a list of DeviceMsg
 * notifications.
 */
package com.prinono.sleepkeep.entity

data class MessageEntity(
    var pages:Int,   //页数
    var reminds:List<Reminds>, //消息列表
    var deviceMsg:List<DeviceMsg>  //通知列表
)
