/*
 * Lists exchangeable goods with a per-row quantity stepper and an exchange button. bindItem draws
 * the carrier icon, picture, cost, stock state and description from a GoodModel. It also wires the
 * minus and plus taps, which read and write the shared counts map keyed by the bind position.
 * getCount lets callers read the quantity the user picked, and the exchange button passes position
 * and model to itemClickListener.
 */
package app.welfare.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.set
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.HeaderFooterAdapter
import app.ui.adapter.OnTaskClickListener
import app.util.CommonUtil
import app.util.ImageLoader
import com.bumptech.glide.request.RequestOptions
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App
import com.quavetia.welfare.network.model.GoodModel
import com.quavetia.welfare.widget.OnViewClickListener

class ExchangeAdapter(models: List<GoodModel>, var itemClickListener: OnTaskClickListener<GoodModel>) :
	HeaderFooterAdapter<GoodModel, ExchangeAdapter.ExchangeHolder>(models) {

	/**
	 * 存放每项兑换的数量
	 */
	private var counts = SparseArray<Int>()
	/**
	 * Sized in init to 60dp by 51.33dp, converted to pixels, so App.instance must exist before the
	 * adapter is built.
	 */
	private var requestOptions: RequestOptions? = RequestOptions()

	init {
		requestOptions?.override(CommonUtil.dpToPx(App.instance!!, 60f), CommonUtil.dpToPx(App.instance!!, 51.33f))
	}

	/**
	 * A row with no stored entry reports 1, matching what bindItem shows. Once minus has brought a
	 * row down to 0, it reports 0.
	 */
	fun getCount(position: Int): Int? {
		return if (counts[position] == null) {
			1
		} else {
			counts[position]
		}
	}


	override fun createItemViewHolder(context: Context): ExchangeHolder {
		val view = View.inflate(context, R.layout.item_exchange, null)
		return ExchangeHolder(view)
	}

	override fun bindItem(holder: ExchangeHolder, position: Int, model: GoodModel) {
		holder.titleView?.text = model.name
		var drawable: Drawable? = null
		// Only the three carrier codes map to icons. Any other info leaves drawable null, which
		// clears the icon a recycled row showed before.
		when (model.info) {
			"yidong" -> {
				drawable = App.instance?.resources?.getDrawable(R.mipmap.yindong)
			}

			"liantong" -> {
				drawable = App.instance?.resources?.getDrawable(R.mipmap.union)

			}

			"dianxin" -> {
				drawable = App.instance?.resources?.getDrawable(R.mipmap.dianxin)
			}
		}
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its intrinsic size.
		drawable?.let {
			it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
		}
		holder.titleView?.setCompoundDrawables(drawable, null, null, null)

		if (model.imageUrl.isNullOrEmpty()) {
			holder.iconView?.setImageResource(R.mipmap.share_money_card)
		} else {
			ImageLoader.loadImageWithOptions(App.instance!!, model.imageUrl, requestOptions!!, holder.iconView!!)
		}

		holder.costView?.text = App.instance?.getString(R.string.exchange_item_num, model.xueqiuCount)
		// The listener is replaced on each bind, so it captures the current position and model,
		// not those of an earlier row.
		holder.exchangeButton?.setOnClickListener(object : OnViewClickListener() {
			override fun onViewClick(view: View?) {
				itemClickListener.onTaskClick(position, model)
			}
		})
		// Only an explicit stock count of 0 disables the button; a null count is treated as in
		// stock.
		if (model.count != null && model.count == 0) {
			holder.exchangeButton?.text = "缺货"
			holder.exchangeButton?.isEnabled = false
		} else {
			holder.exchangeButton?.text = "兑换"
			holder.exchangeButton?.isEnabled = true
		}

		if (counts[position] == null) {
			holder.countView?.text = "1"
		} else {
			holder.countView?.text = counts[position].toString()
		}

		// On an untouched row, minus does nothing and the display stays 1. After plus (2), minus
		// gives 1 and then 0, and further taps are ignored at 0.
		holder.minusView?.setOnClickListener {
			if (counts[position] != null && counts[position] != 0) {
				val count = counts[position]!!.minus(1)
				counts[position] = count
				holder.countView?.text = count.toString()
			}
		}
		holder.plusView?.setOnClickListener {
			// Seeding 1 before adding keeps the first tap consistent with the displayed default: 1
			// becomes 2.
			if (counts[position] == null) {
				counts[position] = 1
			}
			val count = counts[position]!!.plus(1)
			counts[position] = count
			holder.countView?.text = count.toString()
		}
		// A null or empty desc falls back to the shared exchange_gp text.
		if (model.desc.isNullOrEmpty()) {
			holder.descView?.text = App.instance?.getText(R.string.exchange_gp)
		} else {
			holder.descView?.text = model.desc
		}

	}


	class ExchangeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		var titleView: TextView? = itemView.findViewById(R.id.itemTitleTv)
		var iconView: ImageView? = itemView.findViewById(R.id.rechargeIcon)
		var costView: TextView? = itemView.findViewById(R.id.costCount)
		var exchangeButton: Button? = itemView.findViewById(R.id.exchangeBtn)
		var minusView: TextView? = itemView.findViewById(R.id.minusTv)
		var plusView: TextView? = itemView.findViewById(R.id.plusTv)
		var countView: TextView? = itemView.findViewById(R.id.countTv)
		var descView: TextView? = itemView.findViewById(R.id.descTv)
	}
}
