/*
 * Runs the main screen: four bottom tabs drive a pager of four fragments that cannot be swiped, so
 * the tabs are the only way to switch pages. When data is initialized, the screen requests the
 * list of equipment users and builds a popup that lists their names, which `userPopup` exposes to
 * other code. Picking a name stores that user's equipment number and name in UserHelper and posts
 * SnEvent(false). A received SnEvent with update true fetches the list again. Pressing back twice
 * within 2000 ms exits the app.
 */
package com.prinono.sleepkeep.ui

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.prinono.sleepkeep.AppManager
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.common.HttpCallback
import com.prinono.sleepkeep.entity.EquipUserDataEntity
import com.prinono.sleepkeep.entity.EquipUserEntity
import com.prinono.sleepkeep.event.SnEvent
import com.prinono.sleepkeep.support.BaseActivity
import com.prinono.sleepkeep.support.BaseFragment
import com.prinono.sleepkeep.support.showToast
import com.prinono.sleepkeep.ui.fragment.HomeFragment
import com.prinono.sleepkeep.ui.fragment.MessageFragment
import com.prinono.sleepkeep.ui.fragment.MineFragment
import com.prinono.sleepkeep.ui.fragment.MonitorFragment
import com.prinono.sleepkeep.uitls.UserHelper
import com.prinono.sleepkeep.widget.FragmentPagerAdapter
import com.lzy.okgo.OkGo
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITabSegment
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.popup.QMUIListPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.tencent.bugly.beta.Beta
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    /**
     * Time in ms of the last back press that showed the quit toast. It starts at 0, so the first
     * press always shows the toast.
     */
    private var firstTime: Long = 0
    /**
     * Latest user list from the server, in the same order as the popup rows. It is null before any
     * response arrives or when the result is null.
     */
    internal var mUserList: List<EquipUserEntity>? = null
    internal var mUserPopup: QMUIListPopup? = null
    /**
     * Read-only access to the popup. It reads null while a request is pending and after a response
     * with a null or empty list, because update clears it first.
     */
    val userPopup get() = this.mUserPopup


    /**
     * Tabs are added before the pager is attached: setupWithViewPager in initPagers passes false
     * and so keeps these four tabs rather than taking titles from the adapter.
     */
    override fun bindUI(rootView: View?) {
        this.initTabs()
        this.initPagers()
        this.initPermission()
        Beta.checkUpgrade(false, false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Runs after the base initialization, so the user list is fetched once when the screen's
        // data is set up.
        this.update()
    }

    private fun initPermission() {
        // Asks for the storage and location groups at runtime. Both callbacks are empty, so the
        // answer does not change anything on this screen.
        AndPermission.with(this.context)
            .runtime()
            .permission(
                Permission.Group.STORAGE,
                Permission.Group.LOCATION
            )
            .onGranted {
                // Nothing to do once granted.
            }
            .onDenied {
                // Nothing to do when denied.
            }
            .start()
    }

    private fun initTabs() {
        val normalColor = Color.parseColor("#FFC9CACA")
        val selectColor = Color.parseColor("#FF19B4AA")
        this.findViewById<QMUITabSegment>(R.id.tabs).defaultNormalColor = normalColor
        this.findViewById<QMUITabSegment>(R.id.tabs).defaultSelectedColor = selectColor
        // The tabs must be added in the same order as the positions in createFragment (0 report, 1
        // live, 2 message, 3 mine), because the pager matches tabs to pages by index.
        val tab1 = QMUITabSegment.Tab(
            ContextCompat.getDrawable(this.context, R.mipmap.icon_tabbar_home),
            ContextCompat.getDrawable(this.context, R.mipmap.icon_tabbar_home_select),
            getString(R.string.tab_report),
            false
        )

        val tab2 = QMUITabSegment.Tab(
            ContextCompat.getDrawable(this.context, R.mipmap.icon_tabbar_monitor),
            ContextCompat.getDrawable(this.context, R.mipmap.icon_tabbar_monitor_select),
            getString(R.string.tab_live),
            false
        )
        val tab3 = QMUITabSegment.Tab(
            ContextCompat.getDrawable(this.context, R.mipmap.icon_tabbar_message),
            ContextCompat.getDrawable(this.context, R.mipmap.icon_tabbar_message_select),
            getString(R.string.tab_message),
            false
        )
        val tab4 = QMUITabSegment.Tab(
            ContextCompat.getDrawable(this.context, R.mipmap.icon_tabbar_mine),
            ContextCompat.getDrawable(this.context, R.mipmap.icon_tabbar_mine_select),
            getString(R.string.tab_mine),
            false
        )
        this.findViewById<QMUITabSegment>(R.id.tabs).addTab(tab1).addTab(tab2).addTab(tab3).addTab(tab4)
    }

    private fun initPagers() {
        // Positions 0–3 map to the four fragments. The else branch is not reached while getCount
        // returns 4.
        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun createFragment(position: Int): BaseFragment {
                return when (position) {
                    0 -> HomeFragment()
                    1 -> MonitorFragment()
                    2 -> MessageFragment()
                    3 -> MineFragment()
                    else -> HomeFragment()
                }
            }

            override fun getCount(): Int {
                return 4
            }
        }
        this.findViewById<QMUIViewPager>(R.id.pager).adapter = adapter
        // With swiping off, a page changes only when its tab is tapped.
        this.findViewById<QMUIViewPager>(R.id.pager).setSwipeable(false)
        this.findViewById<QMUITabSegment>(R.id.tabs).setupWithViewPager(this.findViewById<QMUIViewPager>(R.id.pager), false)
    }

    private fun update() {
        // Cleared before the request, so a failed request or an empty list leaves no popup at all
        // rather than an old one.
        this.mUserPopup = null
        val url = "http://203.0.113.10:8080/app/public/getEquipUsers"
        OkGo.post<EquipUserDataEntity>(url)
            .tag(this)
            .params("pageNum", "1")
            .execute(object : HttpCallback<EquipUserDataEntity>(this) {
                override fun onSuccess(result: EquipUserDataEntity?) {
                    // A null result sets mUserList to null, and the `let` below then skips
                    // building the popup.
                    this@MainActivity.mUserList = result?.equipUsers
                    this@MainActivity.mUserList?.let {
                        if (it.isNotEmpty()) {
                            // Names are kept in the same order as mUserList, so a popup position
                            // picks the matching user.
                            val value = Array(it.size) { "" }
                            it.forEachIndexed { index, user ->
                                value[index] = user.userName
                            }
                            val adapter = ArrayAdapter(this@MainActivity.context, R.layout.simple_list_item, value)
                            this@MainActivity.mUserPopup = QMUIListPopup(this@MainActivity.context, QMUIPopup.DIRECTION_NONE, adapter)
                            // The size arguments are 80 dp and 200 dp converted to pixels for the
                            // current screen. At a density of 2.0, for example, they become 160 px
                            // and 400 px.
                            this@MainActivity.mUserPopup?.create(
                                QMUIDisplayHelper.dp2px(this@MainActivity.context, 80),
                                QMUIDisplayHelper.dp2px(this@MainActivity.context, 200),
                                AdapterView.OnItemClickListener { parent, view, position, id ->
                                    this@MainActivity.mUserList?.let {
                                        // The clicked position indexes mUserList directly, which
                                        // only works because the names array was filled in the
                                        // same order.
                                        val user = it[position]
                                        // The selected user becomes the current device for other
                                        // code. SnEvent(false) announces the change without making
                                        // onSnEvent refetch here.
                                        UserHelper.sn = user.equip.equipNo
                                        UserHelper.name = user.userName
                                        EventBus.getDefault().post(SnEvent(false))
                                    }
                                    this@MainActivity.mUserPopup?.dismiss()
                                })
                        }
                    }
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSnEvent(event: SnEvent) {
        // Only true triggers a refetch. False, which the popup selection posts, is ignored, so
        // choosing a user does not rebuild the list.
        if (event.update == true) {
            this.update()
        }
    }

    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        // Example: a press at 10000 ms with firstTime 0 shows the toast and stores 10000. A press
        // at 11500 ms (gap 1500) exits. A press at 12500 ms instead (gap 2500) shows the toast
        // again.
        if (secondTime - this.firstTime > 2000) {
            showToast(getString(R.string.msg_quit))
            this.firstTime = secondTime
        } else {
            AppManager.getInstance().AppExit()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun useEventBus(): Boolean {
        return true
    }
}
