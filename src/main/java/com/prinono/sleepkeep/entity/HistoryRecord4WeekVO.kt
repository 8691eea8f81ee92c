package com.prinono.sleepkeep.entity

/**
 * All figures, even the averages, are held as strings, so parse them before doing arithmetic.
 * Every field is a var, so changing one also changes equals and hashCode.
 */
data class HistoryRecord4WeekVO(
    // ahi
    var ahis: List<String>,
    // 平均AHI
    var avgAhi: String,
    // 平均呼吸率
    var avgBreath: String,
    // 平均心率
    var avgHeart: String,
    // 平均体动
    var avgPress: String,
    // 平均睡眠质量
    var avgsqi: String,
    // 呼吸率盒图
    var boxPlot4Breath4WeekAndMonth: List<Data4k>,
    // 心率盒图
    var boxPlot4Heart4WeekAndMonth: List<Data4k>,
    // 情绪状态
    var emotionalStateList: List<String>,
    // 疲劳指数等级
    var fatigueLvList: List<String>,
    // 最高睡眠质量
    var maxsqi: String,
    // 最低睡眠质量
    var minsqi: String,
    // 体动
    var press: List<String>,
    // 睡眠结构
    var sleepRes: String,
    // 睡眠建议
    var sleepSuggestion: String,
    // 睡眠质量
    var sqis: List<String>
)
