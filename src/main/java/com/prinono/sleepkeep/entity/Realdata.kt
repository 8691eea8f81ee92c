/*
 * Pairs an access token string with an sn string; as a data class, two instances with equal fields
 * compare equal.
 */
package com.prinono.sleepkeep.entity

data class Realdata(
    var accessToken: String,
    var sn: String
)
