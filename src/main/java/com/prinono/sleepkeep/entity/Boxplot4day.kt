/*
 * Pairs a list of Data4k values with a start timestamp stored as a Long.
 */
package com.prinono.sleepkeep.entity

data class Boxplot4day(
    var data4ks: List<Data4k>,
    var startTimeStamp: Long
)
