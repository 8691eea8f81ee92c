package com.prinono.sleepkeep.uitls

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

object BitmapUtils {

    /** Decodes the picture at uri, scaled down so that its longer side is at most 1280 px. */
    @JvmStatic
    fun getBitmapFormUri(context: Context, uri: Uri): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }
        var sample = 1
        while (Math.max(options.outWidth, options.outHeight) / sample > 1280) sample *= 2
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        return context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }!!
    }
}
