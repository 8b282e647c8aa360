/*
 * Binds each game-result record into one fixed-height RecyclerView row; the HeaderFooterAdapter
 * base class calls createItemViewHolder and bindItem. For each record, bindItem totals bet counts
 * by colour, formats the date, shows the win count with its sign, and picks a ball icon and a
 * result icon. RecordViewHolder looks up the row's views once when it is built, and bindItem
 * reaches them through its getters. Because bindItem uses !!, date, type, resultType and winCount
 * must be non-null, and so must count on every bet whose type matches.
 */
package app.welfare.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.HeaderFooterAdapter
import app.util.CommonUtil
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App
import com.quavetia.welfare.network.model.BetModel
import com.quavetia.welfare.network.model.GameResultModel

/**
 * <p>游戏记录</p>
 */
class GameRecordAdapter(models: List<GameResultModel>) : HeaderFooterAdapter<GameResultModel, GameRecordAdapter.RecordViewHolder>(models) {

    /**
     * Inflated without a parent, so the row gets its layout params later in bindItem.
     */
    override fun createItemViewHolder(context: Context): RecordViewHolder {
        val view = View.inflate(context, R.layout.item_game_record, null)
        return RecordViewHolder(view)
    }

    override fun bindItem(holder: RecordViewHolder, position: Int, model: GameResultModel) {
        // The apple, orange and xigua columns show the summed bet counts for the "red", "yellow"
        // and "green" bet types.
        holder.getAppleText()?.text = sumBetCount("red", model)
        holder.getOrangeText()?.text = sumBetCount("yellow", model)
        holder.getXiguaText()?.text = sumBetCount("green", model)
        holder.getTimeText()?.text = CommonUtil.formatDateTime(model.date!!)
        val winCount: Int? = model.winCount
        setSnowBallText(winCount, holder.getSnowBallNumText()!!)
        setBallIcon(model.type!!, holder.getBallImage()!!)
        setResultIcon(model.resultType!!, holder.getItemImage()!!)
        // A win count of exactly zero forces the success icon even when setResultIcon chose the
        // fail icon, so this check must run after setResultIcon or its result would be
        // overwritten.
        if (winCount != null && winCount == 0) {
            holder.getItemImage()!!.setImageResource(R.mipmap.record_success)
        }

        //设置item高度
        val layoutParams: RecyclerView.LayoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtil.dpToPx(App.getInstance()!!, 56f))
        // Set on every bind because the view was inflated without a parent. The 56dp height is
        // converted to pixels through the application instance.
        holder.itemView.layoutParams = layoutParams
    }

    private fun setBallIcon(type: String, ballImage: ImageView) {
        // Any other type sets nothing, so the image keeps whatever drawable it already had.
        when (type) {
            "red" -> ballImage.setImageResource(R.mipmap.red_ball)
            "yellow" -> ballImage.setImageResource(R.mipmap.yellow_ball)
            "green" -> ballImage.setImageResource(R.mipmap.green_ball)
        }
    }

    /**
     * Adds up count over the bets whose type equals the given type exactly, and returns "0" when
     * betList is null. For example, bets red 2, green 1 and red 3 give "5" for "red". Only
     * matching bets have their count dereferenced.
     */
    private fun sumBetCount(type: String, model: GameResultModel): String {
        var sum = 0
        sum = when {
            model.betList == null -> 0
            else -> {
                for (bet: BetModel in model.betList!!) {
                    if (bet.type.equals(type)) {
                        sum += bet.count!!
                    }
                }
                sum
            }
        }

        return sum.toString()
    }

    /**
     * 设置游戏结果icon
     */
    private fun setResultIcon(resultType: String, imageView: ImageView) {
        // "win" and "manguan" both show the success icon; every other value shows the fail icon.
        when (resultType) {
            "win" -> imageView.setImageResource(R.mipmap.record_success)
            "manguan" -> imageView.setImageResource(R.mipmap.record_success)
            else -> imageView.setImageResource(R.mipmap.record_fail)
        }
    }

    /**
     * winCount must be non-null. Zero and positive values get a leading plus, e.g. 3 gives "+3";
     * negatives already carry their minus sign.
     */
    private fun setSnowBallText(winCount: Int?, snowBallNumText: TextView) {
        if(winCount!! >= 0) {
            // The sign-prefixed number is formatted into the record_snow_ball string resource. If
            // App.getInstance() returns null, the text is set to null.
            snowBallNumText.text = App.getInstance()?.resources?.getString(R.string.record_snow_ball, "+" + winCount)
        } else {
            snowBallNumText.text = App.getInstance()?.resources?.getString(R.string.record_snow_ball, winCount.toString())
        }
    }

    /**
     * findViewById returns null when an id is absent from the layout, which is why every cached
     * view and getter is nullable.
     */
    class RecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val itemImage: ImageView?
        private val appleText: TextView?
        private val orangeText: TextView?
        private val xiguaText: TextView?
        private val timeText: TextView?
        private val snowBallNumText: TextView?
        private val ballImage: ImageView?

        init {
            itemImage = itemView.findViewById(R.id.item)
            appleText = itemView.findViewById(R.id.apple)
            orangeText = itemView.findViewById(R.id.orange)
            xiguaText = itemView.findViewById(R.id.xigua)
            timeText = itemView.findViewById(R.id.time)
            snowBallNumText = itemView.findViewById(R.id.snowBallNum)
            ballImage = itemView.findViewById(R.id.ball)
        }

        fun getItemImage(): ImageView? {
            return itemImage
        }

        fun getAppleText(): TextView? {
            return appleText
        }

        fun getOrangeText(): TextView? {
            return orangeText
        }

        fun getXiguaText(): TextView? {
            return xiguaText
        }

        fun getTimeText(): TextView? {
            return timeText
        }

        fun getSnowBallNumText(): TextView? {
            return snowBallNumText
        }

        fun getBallImage(): ImageView? {
            return ballImage
        }
    }

}
