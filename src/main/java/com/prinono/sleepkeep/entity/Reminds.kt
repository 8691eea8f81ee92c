package com.prinono.sleepkeep.entity

/**
 * isRead holds text rather than a Boolean, so read state is checked by string comparison.
 */
data class Reminds(
    var remindId:String,  //消息id
    var remindTitle:String, //消息标题
    var remindInfo:String,  //消息内容
    var remindTime:String,  //消息时间
    var isRead:String     //是否阅读
)
