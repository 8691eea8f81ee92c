/*
 * Groups a list of equipment user records with an integer page size.
 */
package com.prinono.sleepkeep.entity

data class EquipUserDataEntity(
    var equipUsers: List<EquipUserEntity>,
    var pageSize: Int
)
