/*
 * Short-toast helpers for fragments and activities; JvmName fixes the class name Java callers use.
 */
@file:JvmName("ExtensionsKt")

package com.prinono.sleepkeep.support

import android.app.Activity
import android.support.v4.app.Fragment
import android.widget.Toast

fun Fragment.showToast(message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

fun Activity.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
