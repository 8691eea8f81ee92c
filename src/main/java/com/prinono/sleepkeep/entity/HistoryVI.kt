/*
 * Holds an sn and a date together as one mutable value with data-class equality.
 */
package com.prinono.sleepkeep.entity

data class HistoryVI(var sn: String,
                     var date: String)
