/*
 * Starts activities from any context, with optional extras, and opens the web screen on a URL; a
 * null context starts nothing.
 */
package com.prinono.sleepkeep.uitls

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.prinono.sleepkeep.ui.WebActivity

object UiHelper {

    @JvmStatic
    @JvmOverloads
    fun openActivity(context: Context?, clazz: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(context, clazz)
        bundle?.let { intent.putExtras(it) }
        context?.startActivity(intent)
    }

    @JvmStatic
    fun openWeb(context: Context?, url: String) {
        val bundle = Bundle()
        // WebActivity has to read the address under the extra key webUrl.
        bundle.putString("webUrl", url)
        openActivity(context, WebActivity::class.java, bundle)
    }
}
