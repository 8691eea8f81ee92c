/*
 * Carries one mutable flag, which is true unless the sender passes false.
 */
package com.prinono.sleepkeep.event

class SnEvent(var update: Boolean = true)
