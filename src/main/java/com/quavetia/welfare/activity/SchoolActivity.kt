/*
 * Loads the school model once in onCreate, then shows one of four image tabs at a time. It
 * underlines the chosen tab and loads that tab's image into one shared ImageView. Tab clicks
 * before the load finishes do nothing, because showTab returns while school is null. The video
 * button opens WebActivity only when an intro video URL is present. Requests carry the class name
 * as their tag and are disposed in onDestroy.
 */
package com.quavetia.welfare.activity

import android.os.Bundle
import android.view.View
import app.util.ImageLoader
import app.util.LogUtil
import io.reactivex.functions.Consumer
import com.quavetia.welfare.R
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.SchoolModel
import kotlinx.android.synthetic.main.activity_school.*

/**
 * The school: tabs for the snowball award, invite award, rules and recycle images, and the intro
 * video.
 */
class SchoolActivity : BaseActivity() {

    private var school: SchoolModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_school)
        setTitleRes(R.string.mine_school)
        for (view in listOf(xqjl, yqjl, yzjz, bbhs, videoIv)) {
            view.setOnClickListener(this)
        }
        RequestApi.getSchool(Consumer { json ->
            if (json.code != 200) {
                showToast(json.message!!)
                return@Consumer
            }
            school = json.data
            // The first tab is drawn only after the data has arrived.
            showTab(xqjl)
        }, Consumer { LogUtil.error(tag, it.message.toString()) }, SchoolActivity::class.java.simpleName)
    }

    override fun onClick(v: View?) {
        when (v) {
            // In this branch v is one of the four tab views, so the !! never fails.
            xqjl, yqjl, yzjz, bbhs -> showTab(v!!)
            videoIv -> school?.introVideo?.let { WebActivity.start(this, getString(R.string.school_video), it) }
            else -> super.onClick(v)
        }
    }

    private fun showTab(tab: View) {
        val model = school ?: return
        xqjlLine.visibility = if (tab == xqjl) View.VISIBLE else View.INVISIBLE
        yqjlLine.visibility = if (tab == yqjl) View.VISIBLE else View.INVISIBLE
        yzjzLine.visibility = if (tab == yzjz) View.VISIBLE else View.INVISIBLE
        bbhsLine.visibility = if (tab == bbhs) View.VISIBLE else View.INVISIBLE
        // xqjl falls through to else and takes the xueqiuAwardImage.
        val image = when (tab) {
            yqjl -> model.inviteAwardImage
            yzjz -> model.ruleImage
            bbhs -> model.recycleImage
            else -> model.xueqiuAwardImage
        }
        // A null image leaves the previous tab's picture in place.
        image?.let { ImageLoader.loadImageByUrl(it, jsIv) }
        // Scrolls back to the top, so the new image is seen from its start.
        scrollView.scrollTo(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        RequestApi.disDisposables(SchoolActivity::class.java.simpleName)
    }
}
