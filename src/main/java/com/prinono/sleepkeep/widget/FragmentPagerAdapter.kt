package com.prinono.sleepkeep.widget

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import com.prinono.sleepkeep.support.BaseFragment

/**
 * Pages are made by createFragment; the pager shows each page's lazy load when it becomes current.
 */
abstract class FragmentPagerAdapter(fm: FragmentManager) : android.support.v4.app.FragmentPagerAdapter(fm) {

    abstract fun createFragment(position: Int): BaseFragment

    override fun getItem(position: Int): Fragment = createFragment(position)
}
