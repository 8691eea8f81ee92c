/*
 * Holds integer min and max alongside three Double values q1, q2 and q3.
 */
package com.prinono.sleepkeep.entity

data class Data4k(
    var min: Int,
    var max: Int,
    var q1: Double,
    var q2: Double,
    var q3: Double
)
