/*
 * Loads images into ImageViews with Glide: one overload decodes a path to a bitmap and rounds its
 * corners, and the other loads a Uri as it is.
 */
package com.prinono.sleepkeep.uitls

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class GlideHelper{

    companion object {
        /**
         * 使用Glide加载带圆角的图片
         */
        @JvmStatic
        fun load(context: Context, imageView: ImageView, path: String, resourceId: Int, radius: Int) {
            // resourceId serves as both the placeholder and the error image; radius is given in dp
            // and converted to pixels before it is applied.
            Glide.with(context)
                .load(path)
                .asBitmap()
                .placeholder(resourceId)
                .error(resourceId)
                .into(object:BitmapImageViewTarget(imageView) {
                    // Overriding setResource swaps the plain bitmap for a rounded drawable, so the
                    // image reaches the view only through this method.
                    override fun setResource(resource: Bitmap) {
                        val circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), resource)
                        circularBitmapDrawable.setCornerRadius(
                            QMUIDisplayHelper.dp2px(context, radius).toFloat()
                        )
                        imageView.setImageDrawable(circularBitmapDrawable)
                    }
                })
        }

        fun load(context: Context,imageView: ImageView?,uri: Uri?){
            if (imageView != null && uri != null){
                Glide.with(context).load(uri).into(imageView)
            }
        }
    }

}
