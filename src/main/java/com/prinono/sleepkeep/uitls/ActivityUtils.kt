package com.prinono.sleepkeep.uitls

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

/**
 * @ClassName: ActivityUtils
 * @Description: activity相关的工具类
 */
class ActivityUtils {
    companion object {
        /**
         * 在活动中添加新的frament
         *    @param fragmentManager   FragmentManager
         *    @param fragment          需要添加的fragment
         *    @param frameId           承载fragment的容器id
         */
        fun addFragmentToActivity(fragmentManager: FragmentManager,
                                  fragment: Fragment, frameId: Int) {
            val transaction = fragmentManager.beginTransaction()
            transaction.add(frameId, fragment)
            // commit() is asynchronous, so the fragment is attached on a later main-thread pass.
            // Committing after state is saved throws IllegalStateException.
            transaction.commit()
        }
    }
}
