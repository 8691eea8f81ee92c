package com.prinono.sleepkeep.entity

/**
 * 心律不齐：startTimeStamp 为起始时间（秒），afs 为从该时刻起每15分钟心律不齐次数。
 */
data class AfVO(var startTimeStamp: Long, var afs: List<Int>)
