/*
 * Wraps a payload of any type T with an integer code, two message strings and an ApiAccount.
 */
package com.prinono.sleepkeep.entity

data class BOBOResult<T>(
    var code: Int,
    var message: String,
    var messageEn: String,
    var apiAccount: ApiAccount,
    var data: T
)
