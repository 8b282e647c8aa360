/*
 * Runs in one of two modes, picked in onCreate from an intent flag: the goods list with a balance
 * header, or the exchange history. In goods mode, tapping an item asks the adapter for the chosen
 * count and sends one of two exchange requests. A success reloads both the balance and the goods.
 * Every request is tagged with the class's simple name, and onDestroy disposes them by that tag,
 * so no callback reaches a finished screen.
 */
package com.quavetia.welfare.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.adapter.OnTaskClickListener
import app.util.CommonUtil
import app.util.LogUtil
import app.welfare.adapter.ExchangeAdapter
import app.welfare.adapter.GoodExchangeAdapter
import io.reactivex.functions.Consumer
import com.quavetia.welfare.R
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.GoodExchangeModel
import com.quavetia.welfare.network.model.GoodModel
import com.quavetia.welfare.network.params.ChargeCardParam
import kotlinx.android.synthetic.main.activity_exchange.*

/**
 * The exchange centre: goods bought with snowballs. Opened with extra_history, it lists the goods
 * exchanged so far instead.
 */
class ExchangeActivity : BaseActivity(), OnTaskClickListener<GoodModel> {

    // Filled in place, so the adapter that holds this list sees each reload.
    private val goods = ArrayList<GoodModel>()
    private val history = ArrayList<GoodExchangeModel>()
    // Stays null in history mode. onTaskClick relies on goods mode having set it.
    private var adapter: ExchangeAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange)
        recycler.layoutManager = LinearLayoutManager(this)
        // History mode returns early, so neither the balance nor the goods load runs and the
        // option button text is never set.
        if (intent.getBooleanExtra("extra_history", false)) {
            setTitleRes(R.string.exchange_history)
            ex_header.visibility = View.GONE
            recycler.adapter = GoodExchangeAdapter(history)
            loadHistory()
            return
        }
        setTitleRes(R.string.mine_exchange)
        setOptionText(R.string.exchange_history)
        adapter = ExchangeAdapter(goods, this)
        recycler.adapter = adapter
        loadBalance()
        loadGoods()
    }

    private fun loadBalance() {
        RequestApi.userDetail(Consumer { json ->
            if (json.code == 200 && json.data != null) {
                // Storing the fresh user keeps the shared session's balance current for other
                // screens.
                UserSession.user = json.data
                mySnowBall.text = getString(R.string.exchange_my_snow_ball, CommonUtil.formatDouble(json.data!!.xueqiuCount))
            }
        }, Consumer { LogUtil.error(tag, it.message.toString()) }, ExchangeActivity::class.java.simpleName)
    }

    private fun loadGoods() {
        RequestApi.getGoods(Consumer { json ->
            if (json.code != 200) {
                showToast(json.message!!)
                return@Consumer
            }
            // The list is cleared and then refilled, so a reload after an exchange replaces the
            // goods instead of appending to them.
            goods.clear()
            goods.addAll(json.data ?: emptyList())
            adapter?.notifyDataSetChanged()
        }, Consumer { LogUtil.error(tag, it.message.toString()) }, 0, ExchangeActivity::class.java.simpleName)
    }

    // Appends without clearing. This relies on it running only once, from onCreate.
    private fun loadHistory() {
        RequestApi.goodsBuy(0, 20, ExchangeActivity::class.java.simpleName, Consumer { json ->
            if (json.code != 200) {
                showToast(json.message!!)
                return@Consumer
            }
            history.addAll(json.data ?: emptyList())
            recycler.adapter?.notifyDataSetChanged()
        }, Consumer { LogUtil.error(tag, it.message.toString()) })
    }

    // A share-money card is bought by its id, a phone-credit card by its card type.
    override fun onTaskClick(position: Int, item: GoodModel) {
        // The !! requires the adapter to hold a count for this position.
        val count = adapter!!.getCount(position)!!
        // The shared error handler hides the loading state, so it is not left on screen after a
        // failed request.
        val onError = Consumer<Throwable> {
            hideLoading()
            showToastRes(R.string.unknown_error)
        }
        showLoading()
        if (item.type == "shareMoneyCard") {
            RequestApi.goodShareMoney(Consumer { onExchanged(it.code, it.message) }, onError, item.id!!, count, ExchangeActivity::class.java.simpleName)
        } else {
            RequestApi.chargeCard(ChargeCardParam(item.type!!, count), Consumer { onExchanged(it.code, it.message) }, onError, ExchangeActivity::class.java.simpleName)
        }
    }

    // hideLoading runs first on every reply. A non-200 code shows the server message, which must
    // then be non-null.
    private fun onExchanged(code: Int?, message: String?) {
        hideLoading()
        if (code != 200) {
            showToast(message!!)
            return
        }
        showToastRes(R.string.exchange_success)
        loadBalance()
        loadGoods()
    }

    override fun onOptionClick() {
        // Opens a new instance of this same screen in history mode.
        startActivity(Intent(this, ExchangeActivity::class.java).putExtra("extra_history", true))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes every request tagged with this class name, which is the tag passed to each call
        // above.
        RequestApi.disDisposables(ExchangeActivity::class.java.simpleName)
    }
}
