package com.prinono.sleepkeep.event

//计步
class StepEvent()
