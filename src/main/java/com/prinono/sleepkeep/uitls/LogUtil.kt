/*
 * DEBUG is false, so e() writes nothing until that constant is changed.
 */
package com.prinono.sleepkeep.uitls

import android.util.Log

class LogUtil {

    companion object {
        val DEBUG = false
        private var TAG = "SmartSleep"
        @JvmStatic
        fun e(msg:String){
            if (DEBUG) Log.e(TAG,msg)
        }
    }
}
