/*
 * Reads and writes three strings in the private "user" preferences file through AppContext. An
 * unset key reads as empty, and writes are saved with apply, in the background.
 */
package com.prinono.sleepkeep.uitls

import android.content.Context
import com.prinono.sleepkeep.AppContext

/**
 * The signed-in token, the current device's sn and its person's name, kept across restarts.
 */
object UserHelper {

    private fun prefs() = AppContext.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE)

    @JvmStatic
    var token: String
        get() = prefs().getString("token", "") ?: ""
        set(value) = prefs().edit().putString("token", value).apply()

    @JvmStatic
    var sn: String
        get() = prefs().getString("sn", "") ?: ""
        set(value) = prefs().edit().putString("sn", value).apply()

    @JvmStatic
    var name: String
        get() = prefs().getString("name", "") ?: ""
        set(value) = prefs().edit().putString("name", value).apply()

    @JvmStatic
    fun logout() {
        // Clears every key in the file, so token, sn and name all read empty afterwards.
        prefs().edit().clear().apply()
    }
}
