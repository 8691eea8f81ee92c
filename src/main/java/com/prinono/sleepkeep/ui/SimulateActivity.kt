/*
 * Hosts a HomeFragment created with newInstance(true) in the layoutFragment container. The
 * fragment is added only when the container is empty, so a recreated activity reuses the fragment
 * the fragment manager restored instead of stacking a second one.
 */
package com.prinono.sleepkeep.ui

import android.view.View
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.support.BaseActivity
import com.prinono.sleepkeep.ui.fragment.HomeFragment
import com.prinono.sleepkeep.uitls.ActivityUtils

class SimulateActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_simulate
    }

    override fun bindUI(rootView: View?) {
        val fragment = supportFragmentManager.findFragmentById(R.id.layoutFragment)
        if (fragment == null) {
            ActivityUtils.addFragmentToActivity(
                supportFragmentManager,
                HomeFragment.newInstance(true),
                R.id.layoutFragment
            )
        }
    }

    override fun bindEvent() {

    }
}
