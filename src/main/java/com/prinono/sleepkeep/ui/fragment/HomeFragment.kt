/*
 * Hosts the home screen: a tab strip for day, week and month bound to a pager of three child
 * fragments. A boolean argument set through newInstance switches the header between a back button,
 * which closes the activity, and a user button that shows the activity's popup. bindUI reads the
 * argument before setting views, then adds the tabs before the pager is attached, so the tab strip
 * keeps its own titles.
 */
package com.prinono.sleepkeep.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.support.BaseFragment
import com.prinono.sleepkeep.support.showToast
import com.prinono.sleepkeep.ui.MainActivity
import com.prinono.sleepkeep.widget.FragmentPagerAdapter
import com.qmuiteam.qmui.widget.QMUITabSegment
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import kotlinx.android.synthetic.main.fragment_home.*

/**
 * 首页碎片
 *
 */
class HomeFragment : BaseFragment() {

    // Stays false until bindUI reads the argument, so isSimulate() reports false before the view
    // is bound.
    private var isSimulate: Boolean = false

    companion object {
        /**
         * The "Simulate" key must match the one read back in bindUI.
         */
        fun newInstance(isSimulate:Boolean):HomeFragment {
            val fragment = HomeFragment()
            val args = Bundle()
            args.putBoolean("Simulate",isSimulate)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_home

    override fun onLazyLoad() {
        super.onLazyLoad()
    }

    override fun bindUI(rootView: View?) {
        arguments?.apply {
            isSimulate = getBoolean("Simulate",false)
        }
        // In simulate mode only the back arrow shows; otherwise only the user icon does, and the
        // share text is hidden in both modes.
        if(isSimulate) {
            ivBack.visibility = View.VISIBLE
            ivUser.visibility = View.GONE
            tvShare.visibility = View.GONE
        }else {
            ivBack.visibility = View.GONE
            ivUser.visibility = View.VISIBLE
            tvShare.visibility = View.GONE
        }
        initTabs()
        initPagers()
    }

    override fun bindEvent() {
        ivBack.setOnClickListener {
            activity?.finish()
        }
        ivUser.setOnClickListener {
            // The host context is taken to be MainActivity; when it has no popup, a no-data toast
            // is shown instead.
            val popup = (context as MainActivity).userPopup
            if (null != popup) {
                popup.setAnimStyle(3)
                popup.setPreferredDirection(QMUIPopup.DIRECTION_BOTTOM)
                popup.show(it)
            } else {
                showToast(getString(R.string.msg_not_data))
            }
        }
    }

    // Lets child pages read which mode the home screen was opened in.
    fun isSimulate() = isSimulate

    private fun initTabs() {
        tabs.setDefaultNormalColor(Color.parseColor("#FFDCDDDD"))
        tabs.setDefaultSelectedColor(Color.parseColor("#FFFEFFFF"))

        // Tab order day, week, month must match the pager positions 0, 1, 2 in createFragment.
        tabs.addTab(QMUITabSegment.Tab(getString(R.string.tab_day)))
        tabs.addTab(QMUITabSegment.Tab(getString(R.string.tab_week)))
        tabs.addTab(QMUITabSegment.Tab(getString(R.string.tab_month)))

    }

    private fun initPagers() {
        val adapter = object : FragmentPagerAdapter(childFragmentManager) {

            override fun getCount(): Int {
                // Three pages, one per tab added in initTabs.
                return 3
            }

            override fun createFragment(position: Int): BaseFragment {
                when (position) {
                    0 -> {
                        return HomeDayFragment()
                    }
                    1 -> {
                        return HomeWeekFragment()
                    }
                    2 -> {
                        return HomeMonthFragment()
                    }
                }
                // Any position outside 0 to 2 also yields a month page.
                return HomeMonthFragment()
            }
        }
        pager.adapter = adapter
        // Passing false keeps the titles added in initTabs instead of taking titles from the
        // adapter.
        tabs.setupWithViewPager(pager, false)
    }
}
