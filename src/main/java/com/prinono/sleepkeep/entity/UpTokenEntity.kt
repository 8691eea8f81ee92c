package com.prinono.sleepkeep.entity

//上传文件服务器临时秘钥
data class UpTokenEntity(var upToken: String)
