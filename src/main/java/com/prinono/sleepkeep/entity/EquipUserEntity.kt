package com.prinono.sleepkeep.entity

/**
 * @param equip 设备个人信息
 * @param age 年龄
 * @param appUserPhone 绑定者电话
 * @param birthday 生日
 * @param createTime 创建时间
 * @param email 绑定者邮箱
 * @param equipUserId 设备绑定者id
 * @param height 身高
 * @param isDefault 是否默认展示
 * @param userName 绑定者名字
 * @param userSex 性别
 * @param weight 体重
 */
data class EquipUserEntity(
    val age: Int,
    val appUserPhone: String,
    val birthday: String,
    val createTime: String,
    val email: String,
    val equip: Equip,
    val equipNo: Any,
    val equipUserId: String,
    val height: Double,
    val isDefault: String,
    val nowTime: Any,
    val params: Params,
    val updateTime: Any,
    val userName: String,
    val userSex: String,
    val weight: Double
)
