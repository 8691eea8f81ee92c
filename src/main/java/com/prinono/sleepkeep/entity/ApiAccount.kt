package com.prinono.sleepkeep.entity

/**
 * The maker API's account and the calls it has left today.
 */
data class ApiAccount(
    var account: String,
    var remaining: Int
)
