/*
 * Shows one server message list with pull-to-refresh, picked by an index argument: 0 for
 * reminders, any other value for device messages. newInstance stores the index in arguments,
 * bindUI reads it back and attaches the matching adapter, and both onLazyLoad and each
 * pull-to-refresh call getData. getData posts a request for page 1 with up to 100 entries and
 * replaces the adapter's list on success, and each request's onFinish turns the spinner off.
 */
package com.prinono.sleepkeep.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.common.HttpCallback
import com.prinono.sleepkeep.entity.MessageEntity
import com.prinono.sleepkeep.support.BaseFragment
import com.lzy.okgo.OkGo
import kotlinx.android.synthetic.main.fragment_message_list.*

class MessageListFragment : BaseFragment() {
    // Defaults to 0, so without arguments the reminder list is shown; bindUI and getData both read
    // it.
    private var index: Int = 0

    // Both adapters exist in every instance, but only the one matching index is attached and
    // filled.
    private val mAdapter1 = RemindAdapter(R.layout.item_message, null)
    private val mAdapter2 = DeviceMsgAdapter(R.layout.item_message, null)

    override fun getLayoutId(): Int = R.layout.fragment_message_list

    override fun onLazyLoad() {
        super.onLazyLoad()
        getData()
    }

    override fun bindUI(rootView: View?) {
        arguments?.let {
            index = it.getInt("index")
        }
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#FF46BAB4"))

        mSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getData()
            }
        })

        mRecyclerView.layoutManager = LinearLayoutManager(context)

        // The empty view is inflated against the list's parent without attaching, so the adapter
        // can show it while its data is empty.
        if (index == 0) {
            mAdapter1.setEmptyView(layoutInflater.inflate(R.layout.layout_empty_message, mRecyclerView.parent as ViewGroup, false))
            mRecyclerView.adapter = mAdapter1
        } else {
            mAdapter2.setEmptyView(layoutInflater.inflate(R.layout.layout_empty_message, mRecyclerView.parent as ViewGroup, false))
            mRecyclerView.adapter = mAdapter2
        }
    }

    private fun getData() {
        if (index == 0) {
            // Tagged with the fragment so OkGo can cancel these requests by tag; only the first
            // 100 reminders are requested.
            OkGo.post<MessageEntity>("http://203.0.113.10:8080/app/public/getReminds")
                    .tag(this)
                    .params("pageNum", "1")
                    .params("pageSize", "100")
                    .execute(object : HttpCallback<MessageEntity>(this@MessageListFragment, false) {
                        override fun onSuccess(result: MessageEntity?) {
                            // A null result or null reminds list keeps the rows already shown.
                            result?.reminds?.let {
                                mAdapter1.setNewData(it)
                            }
                        }

                        override fun onFinish() {
                            super.onFinish()

                            // Stops the spinner started by a pull.
                            mSwipeRefreshLayout.isRefreshing = false
                        }
                    })

        } else {
            OkGo.post<MessageEntity>("http://203.0.113.10:8080/app/public/getDeviceMsg")
                    .tag(this)
                    .params("pageNum", "1")
                    .params("pageSize", "100")
                    .execute(object : HttpCallback<MessageEntity>(this@MessageListFragment, false) {
                        override fun onSuccess(result: MessageEntity?) {
                            result?.deviceMsg?.let {
                                mAdapter2.setNewData(it)
                            }
                        }

                        override fun onFinish() {
                            super.onFinish()

                            mSwipeRefreshLayout.isRefreshing = false
                        }
                    })
        }
    }

    companion object {
        /**
         * Use this instead of the constructor so the index is kept in the fragment's arguments
         * across recreation.
         */
        fun newInstance(index: Int): MessageListFragment {
            val fragment = MessageListFragment()
            val bundle = Bundle()
            bundle.putInt("index", index)
            fragment.arguments = bundle
            return fragment
        }
    }
}
