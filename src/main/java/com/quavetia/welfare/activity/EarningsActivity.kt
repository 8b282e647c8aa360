/*
 * Shows a list of commission details headed by a summary row that adds up the first two fetched
 * entries. onCreate calls setupViews first, so the adapter and the shared list exist before
 * loadCommissions fills that list and notifies the adapter. The request is tagged with the class's
 * simple name, and onDestroy disposes it under that same tag.
 */
package com.quavetia.welfare.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.welfare.adapter.EarningsAdapter
import app.util.CommonUtil
import app.util.LogUtil
import io.reactivex.functions.Consumer
import com.quavetia.welfare.R
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.CommissionDetailModel
import com.quavetia.welfare.network.response.OkJson
import kotlinx.android.synthetic.main.activity_earnings.*

class EarningsActivity : BaseActivity() {
    // Nullable until setupViews creates it, so the response callback's safe call would skip the
    // refresh if data arrived earlier.
    private var adapter: EarningsAdapter? = null
    // Passed to the adapter in setupViews; loadCommissions appends the fetched rows and the
    // summary row to it.
    private val commissions: MutableList<CommissionDetailModel> = ArrayList<CommissionDetailModel>()

    private fun loadCommissions() {
        RequestApi.todayCommissionDetail(Consumer<OkJson<List<CommissionDetailModel>>> { it ->
            val code = it.code
            // A null code falls into the else branch along with every code other than 200.
            if (code != null && code == 200) {
                val data = it.data
                // An empty or null list adds nothing and shows no toast.
                if (data != null && !data.isEmpty()) {
                    commissions.addAll(it.data!!)
                    // The summary is built only after addAll because it reads entries 0 and 1, and
                    // it is inserted at index 0 so it becomes the first row.
                    commissions.add(0, buildSummary())
                    adapter?.notifyDataSetChanged()
                }
            } else {
                showToast(it.message!!)
            }
        }, Consumer<Throwable> { LogUtil.error(TAG, "msg:" + it.message) }, EarningsActivity::class.java.simpleName)
    }

    // Sums the first two entries into an "all" row
    private fun buildSummary(): CommissionDetailModel {
        // A single entry is summed with an empty one standing in for row 1.
        val commissions = if (commissions.size > 1) commissions else commissions + CommissionDetailModel()
        // Example: with friendCount values 3 and null, the null is set to 0 and the summary gets
        // 3.
        val summary: CommissionDetailModel = CommissionDetailModel()
        summary.type = "all"
        // These null checks write 0 into the fetched entries themselves; in the single-entry case
        // index 1 is the added empty model, so only that model is changed.
        if (commissions[0].friendCount == null) {
            commissions[0].friendCount = 0
        }
        if (commissions[1].friendCount == null) {
            commissions[1].friendCount = 0
        }
        summary.friendCount = commissions[0].friendCount!! + commissions[1].friendCount!!
        if (commissions[0].totalXueqiuCount == null) {
            commissions[0].totalXueqiuCount = 0.0
        }
        if (commissions[1].totalXueqiuCount == null) {
            commissions[1].totalXueqiuCount = 0.0
        }
        summary.totalXueqiuCount = commissions[0].totalXueqiuCount!! + commissions[1].totalXueqiuCount!!
        if (commissions[0].xueqiuCount == null) {
            commissions[0].xueqiuCount = 0.0
        }
        if (commissions[1].xueqiuCount == null) {
            commissions[1].xueqiuCount = 0.0
        }
        summary.xueqiuCount = commissions[0].xueqiuCount!! + commissions[1].xueqiuCount!!
        if (commissions[0].percent == null) {

        }
        if (commissions[1].percent == null) {

        }
        summary.percent = commissions[0].percent + commissions[1].percent

        return summary
    }

    private fun setupViews() {
        setTitleRes(R.string.earning)

        adapter = EarningsAdapter(commissions)
        // The same application context is also used for the dp conversion and for inflating the
        // footer.
        recycler.setLayoutManager(LinearLayoutManager(getApplicationContext()))
        recycler.setAdapter(adapter)
        recycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every item, including the first, gets a 12dp gap above it.
                outRect.top = CommonUtil.dpToPx(getApplicationContext(), 12.0f)
            }
        })

        // It is inflated without a parent and then given to the adapter as a footer.
        val bottom = View.inflate(getApplicationContext(), R.layout.bottom_view, null)
        adapter?.addBottom(bottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // light status bar
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_earnings)
        // This must run before loadCommissions so the adapter is attached when the callback
        // refreshes it.
        setupViews()
        loadCommissions()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same tag as the request in loadCommissions.
        RequestApi.disDisposables(EarningsActivity::class.java.simpleName)
    }
}
