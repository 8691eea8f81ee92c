/*
 * Builds the message screen: a titled bar over two tabs, notifications and feedback, linked to a
 * pager. Each page is a message list created from its pager index. initTabs must run before
 * initPagers so the pager attaches to tabs that already exist, and passing false keeps those tab
 * titles.
 */
package com.prinono.sleepkeep.ui.fragment

import android.graphics.Color
import android.view.View
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.support.BaseFragment
import com.prinono.sleepkeep.widget.FragmentPagerAdapter
import com.qmuiteam.qmui.widget.QMUITabSegment
import kotlinx.android.synthetic.main.fragment_message.*

/**
 * 消息碎片
 *
 */
class MessageFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_message

    override fun bindUI(rootView: View?) {
        barLayout.setTitle(R.string.title_message)
        initTabs()
        initPagers()
    }

    private fun initTabs() {
        tabs.setDefaultNormalColor(Color.parseColor("#FFA6ACBD"))
        tabs.setDefaultSelectedColor(Color.parseColor("#FF46BAB4"))

        // The indicator is drawn below the text and sized to each tab's content.
        tabs.setHasIndicator(true)
        tabs.setIndicatorPosition(false)
        tabs.setIndicatorWidthAdjustContent(true)

        // Tab order gives notifications index 0 and feedback index 1, the indices the pages
        // receive.
        tabs.addTab(QMUITabSegment.Tab(getString(R.string.tab_notification)))
            .addTab(QMUITabSegment.Tab(getString(R.string.tab_feedback)))

    }

    private fun initPagers() {
        val adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int {
                return 2
            }

            override fun createFragment(position: Int): BaseFragment {
                // The pager position is passed straight through, so page 0 lists notifications and
                // page 1 lists feedback.
                return MessageListFragment.newInstance(position)
            }
        }
        pager.adapter = adapter
        tabs.setupWithViewPager(pager, false)
    }
}
