/*
 * Wraps a payload of any type T together with an integer code and a message string.
 */
package com.prinono.sleepkeep.entity

data class HttpResult<T> (
    var code: Int,
    var msg: String,
    var data: T,
)
