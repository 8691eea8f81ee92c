package com.prinono.sleepkeep.entity

//用户token实体类
data class UserTokenEntity(var userToken: String)
