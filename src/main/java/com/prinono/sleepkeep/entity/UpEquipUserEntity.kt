/*
 * Holds a user's name, body measures, birthday, sex, email and equipment number as mutable strings
 * with no format checks, and data class equality compares all seven fields.
 */
package com.prinono.sleepkeep.entity

data class UpEquipUserEntity(var userName: String,                  //睡眠仪用户姓名
                             var height: String,                    //睡眠仪身高
                             var weight: String,                    //睡眠仪体重
                             var birthday: String,                  //睡眠仪出生日期
                             var userSex: String,                   //睡眠仪性别
                             var email: String,                     //睡眠仪邮箱
                             var equipNo: String)                   //睡眠仪编号
