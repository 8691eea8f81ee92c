/*
 * Holds one sleep report as a plain data record: heart-rate figures, sleep-stage durations and
 * percentages, counts, scores and timestamps, with two nested Data4k values for the breath and
 * heart box-plot groups.
 */
package com.prinono.sleepkeep.entity

/**
 * All 36 properties are non-null vars with no defaults, so every value must be supplied and any
 * can change later; equals and hashCode cover every property, and copy is shallow, so the dataset
 * list and both Data4k objects stay shared.
 */
data class SleepReportRes(
    var ahi: Int,
    var ahiType: Int,
    var averageheart: Int,
    var boxpolt4weekandmonth4breath: Data4k,
    var boxpolt4weekandmonth4heart: Data4k,
    var dataset: List<Int>,
    var deepSleep: String,
    var deepType: String,
    var emotionalState: Int,
    var endHour: Long,
    var endTimeStamp: Long,
    var fatigueLv: Int,
    var heartInterpretation: String,
    var leaveCount: Int,
    var leaveTime: String,
    var lightSleep: String,
    var ligthType: String,
    var maxheart: Int,
    var minheart: Int,
    var percentdeep: String,
    var percentlight: String,
    var percentrem: String,
    var percentwake: String,
    var pressure: Int,
    var remSleep: String,
    var remType: String,
    var sleepInterpretation: String,
    var sleepLongTime: String,
    var sleepQuality: String,
    var sleepTime: Long,
    var sleepTimeStamp: Long,
    var sleeptype: Int,
    var startHour: Long,
    var startTimeStamp: Long,
    var wakeCount: Int,
    var wakeTime: Long
)
