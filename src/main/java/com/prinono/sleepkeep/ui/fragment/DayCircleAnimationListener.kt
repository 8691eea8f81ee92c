/*
 * Supplies the circular progress bar's animation callbacks, turning the animated number into a
 * whole percentage label and leaving the progress paint unchanged.
 */
package com.prinono.sleepkeep.ui.fragment

import android.graphics.Paint
import com.prinono.sleepkeep.widget.CircleBarView

/**
 * 单天环形进度条动画监听
 *
 */
class DayCircleAnimationListener : CircleBarView.OnAnimationListener {

    /**
     * The fraction is dropped, not rounded, so an animated value of 42.7 shows as "42%";
     * interpolatedTime and maxNum do not affect the text.
     */
    override fun howToChangeText(interpolatedTime: Float, updateNum: Float, maxNum: Float): String {
        return updateNum.toInt().toString() +"%"
    }

    override fun howTiChangeProgressColor(paint: Paint?, interpolatedTime: Float, updateNum: Float, maxNum: Float) {
    }
}
