/*
 * Collects a feedback message and up to six picked images, then posts them to a feedback endpoint.
 * The mBitmaps list holds the picked image Uris followed by one fixed "add" placeholder, and the
 * grid adapter shows that list, so every index check treats the last entry as the placeholder
 * rather than an image. Submitting with only the placeholder posts the text with an empty pictures
 * field. Otherwise commitImg first uploads each image with the token fetched by getUpToken at
 * setup, and posts the text once every upload has reported back.
 */
package com.prinono.sleepkeep.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prinono.sleepkeep.AppContext
import com.prinono.sleepkeep.R
import com.prinono.sleepkeep.common.HttpCallback
import com.prinono.sleepkeep.entity.UpTokenEntity
import com.prinono.sleepkeep.support.BaseActivity
import com.prinono.sleepkeep.support.showToast
import com.prinono.sleepkeep.uitls.BitmapUtils
import com.prinono.sleepkeep.uitls.GifSizeFilter
import com.prinono.sleepkeep.uitls.GlideHelper
import com.lzy.okgo.OkGo
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.CaptureStrategy
import kotlinx.android.synthetic.main.activity_feedback.*
import org.json.JSONObject
import java.io.ByteArrayOutputStream

class FeedbackActivity : BaseActivity() {

    /**
     * Empty until getUpToken's request succeeds; uploads started before then use the empty token.
     */
    private var upToken: String = ""
    private val REQUEST_CODE_CHOOSE = 23
    /**
     * Picked image Uris in display order; bindUI and onActivityResult always append mAddBitmap as
     * the last entry.
     */
    val mBitmaps = ArrayList<Uri>()
    /**
     * Grid adapter that shows each Uri; clicks on the delete icon go to the child-click listener
     * set in bindUI.
     */
    private val mAdapter = object : BaseQuickAdapter<Uri, BaseViewHolder>(R.layout.item_upload_img, null) {
        override fun convert(helper: BaseViewHolder?, item: Uri?) {
            GlideHelper.load(mContext, helper?.getView<ImageView>(R.id.ivIcon), item)
            // the last item is the "add image" placeholder and cannot be deleted
            if (itemCount == 1) {
                helper?.setGone(R.id.ivDelete, false)
            } else {
                // With several items only the final position is the placeholder, so every earlier
                // image gets a visible delete icon.
                if (helper?.adapterPosition == itemCount - 1) {
                    helper?.setGone(R.id.ivDelete, false)
                } else {
                    helper?.setGone(R.id.ivDelete, true)
                }
            }
            helper?.addOnClickListener(R.id.ivDelete)
        }

    }

    override fun bindUI(rootView: View?) {
        barLayout.setTitle(R.string.title_feedback)
        barLayout.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        barLayout.addRightTextButton(R.string.btn_commit, R.id.topbarRight).setOnClickListener {
            val etContext = findViewById<EditText>(R.id.etContext)
            val msg = etContext.text.toString().trim()
            if (TextUtils.isEmpty(msg)) {
                showMessage(getString(R.string.msg_feedback))
            } else {
                // Size 1 means only the placeholder is present, so there is nothing to upload.
                if (mBitmaps.size == 1) {
                    OkGo.post<String>("http://203.0.113.10:8080/app/public/addFeedback")
                            .tag(this)
                            .upJson(mGson.toJson(mapOf("feedback" to msg, "pictures" to "")))
                            .execute(object : HttpCallback<String>(this) {
                                override fun onSuccess(result: String?) {
                                    showToast(getString(R.string.msg_commit))
                                    finish()
                                }
                            })
                } else {
                    commitImg(msg)
                }
            }
        }

        // Resource Uri for the add-image icon, loaded by Glide like any picked image so the
        // placeholder renders in the same kind of grid cell.
        mAddBitmap = Uri.parse("android.resource://" + applicationInfo.packageName + "/" + R.mipmap.icon_add_img)
        mBitmaps.add(mAddBitmap)
        // Only a tap on the last cell, the placeholder, opens the picker; taps on image cells do
        // nothing.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (mAdapter.itemCount == 1) {
                selectImg()
            } else if (position == mAdapter.itemCount - 1) {
                selectImg()
            }
        }
        // The delete icon is hidden on the placeholder cell, so this removes only image entries.
        mAdapter.setOnItemChildClickListener { adapter, view, position -> mAdapter.remove(position) }
        mRecyclerView.layoutManager = GridLayoutManager(context, 3)
        mRecyclerView.adapter = mAdapter
        // Starts the grid with just the placeholder before any image is picked.
        mAdapter.setNewData(mBitmaps)
        // Requested at setup, so the token can arrive while the user is still typing.
        getUpToken()
    }

    private lateinit var mAddBitmap: Uri

    /**
     * Each image except the trailing placeholder is decoded, encoded as lossless PNG and uploaded
     * under a key taken from the current time in milliseconds. Callbacks may arrive in any order,
     * so done counts completions. Each earlier completion appends its key with a trailing comma,
     * and the one that brings done up to the image count appends its key without one and then
     * posts. With two images, mBitmaps has size 3, the loop runs for i = 0 and 1, and pictures
     * becomes the two prefixed keys joined by one comma.
     */
    internal fun commitImg(msg: String) {
        // Hidden only in the final post's onFinish.
        showLoading()
        val buffer = StringBuffer("")
        var done = 0
        for (i in 0 until mBitmaps.size - 1) {
            val bitmap = BitmapUtils.getBitmapFormUri(context, mBitmaps[i])
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
            AppContext.getUploadManager().put(baos.toByteArray(), System.currentTimeMillis().toString(), upToken, object : UpCompletionHandler {
                override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
                    // A failed upload (e.g. no upload token yet) stops the post; the user can commit again.
                    if (info?.isOK != true) {
                        showMessage(R.string.msg_network_error)
                        return
                    }
                    // Keys are joined in the order the uploads complete, not in list order.
                    if (++done == mBitmaps.size - 1) {
                        buffer.append("cdn.example/" + key)
                        OkGo.post<String>("http://203.0.113.10:8080/app/public/addFeedback")
                                .tag(this)
                                .upJson(mGson.toJson(mapOf("feedback" to msg, "pictures" to buffer.toString())))
                                .execute(object : HttpCallback<String>(this@FeedbackActivity, false) {
                                    override fun onFinish() {
                                        super.onFinish()
                                        hideLoading()
                                    }

                                    override fun onSuccess(result: String?) {
                                        showToast(getString(R.string.msg_commit))
                                        finish()
                                    }
                                })
                    } else {
                        buffer.append("cdn.example/" + key + ",")
                    }
                }
            }, null)
        }
    }

    override fun bindEvent() {
        val etContext = findViewById<EditText>(R.id.etContext)
        etContext.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Counts the trimmed text, so leading and trailing spaces don't count toward the
                // 120 shown.
                tvCount.text = "${etContext.text.toString().trim().length}/120字"
            }

        })
    }

    override fun getLayoutId() = R.layout.activity_feedback

    private fun getUpToken() {
        OkGo.post<UpTokenEntity>("http://203.0.113.10:8080/app/public/getAccessKey")
                .tag(this)
                .execute(object : HttpCallback<UpTokenEntity>(this) {
                    override fun onSuccess(result: UpTokenEntity?) {
                        // A null result leaves the token empty.
                        upToken = result?.upToken ?: ""
                    }
                })
    }

    private fun selectImg() {
        QMUIKeyboardHelper.hideKeyboard(findViewById<EditText>(R.id.etContext))
        Matisse.from(this)
                .choose(MimeType.ofImage(), false)
                .countable(false)
                .capture(false)
                .captureStrategy(CaptureStrategy(true, "com.prinono.sleepkeep.fileProvider"))
                .maxSelectable(6)
                .addFilter(GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE)
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            // A new pick replaces all earlier images instead of adding to them, and the
            // placeholder is then put back at the end.
            mBitmaps.clear()
            mBitmaps.addAll(Matisse.obtainResult(data))
            mBitmaps.add(mAddBitmap)
            mAdapter.setNewData(mBitmaps)
        }
    }
}
