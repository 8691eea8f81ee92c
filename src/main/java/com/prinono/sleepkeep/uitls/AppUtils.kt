package com.prinono.sleepkeep.uitls

import java.util.Locale

object AppUtils {

    /** "zh" for a Chinese system language, else "en", as the web pages take it. */
    @JvmStatic
    fun getLang(): String = if (Locale.getDefault().language == "zh") "zh" else "en"
}
