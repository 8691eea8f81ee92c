/*
 * Returns the last character of a name, e.g. "Alex" gives "x", or an empty string for null or
 * empty input.
 */
package com.prinono.sleepkeep.uitls

class StringUtils {
    companion object {
        @JvmStatic
        fun getTextHead(name:String?):String{
            if (name == null || name == "")
                return ""
            val finalLength = 1
            return name.substring(name.length - finalLength)
        }
    }
}
