/*
 * Shows game tasks as rows with a description, a reward, a progress bar and an action button whose
 * look follows the task status. bindItem fills each row and passes button clicks, with the bound
 * position and model, to the OnTaskClickListener given to the constructor. Rows fill the parent's
 * width and wrap their content's height. Because bindItem uses !!, prize, current and target must
 * be non-null.
 */
package app.welfare.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.HeaderFooterAdapter
import app.ui.adapter.OnTaskClickListener
import app.util.CommonUtil
import app.util.LogUtil
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App
import com.quavetia.welfare.network.model.GameTaskModel

/**
 * 游戏任务
 */
class GameTaskAdapter(models: List<GameTaskModel>, var onItemClickListener: OnTaskClickListener<GameTaskModel>) :
        HeaderFooterAdapter<GameTaskModel, GameTaskAdapter.TaskViewHolder>(models) {

    override fun createItemViewHolder(context: Context): TaskViewHolder {
        // Inflated without a parent, so the row gets its layout params later in bindItem.
        val view = View.inflate(context, R.layout.item_game_task, null)
        return TaskViewHolder(view)
    }

    override fun bindItem(holder: TaskViewHolder, position: Int, model: GameTaskModel) {
        holder.getTaskText()?.text = model.content

        // The prize is formatted by CommonUtil.formatDouble before it is placed into the
        // reward_ball_num string.
        holder.getRewardText()?.text = App.getInstance()?.resources?.getString(R.string.reward_ball_num,
                CommonUtil.formatDouble(model.prize!!))

        updateButton(model.status, holder.getButton()!!)

        // An integer percentage, multiplied before dividing so small ratios are kept. For example,
        // current 3 and target 4 give 300 / 4 = 75, while 1 of 3 truncates to 33.
        holder.getProgressBar()?.progress = model.current!! * 100 / model.target!!
        LogUtil.debug("GameTaskAdapter", "progress:" + holder.getProgressBar()?.progress)

        // The listener is replaced on every bind, so a recycled row reports the position and model
        // of its latest bind.
        holder.getButton()?.setOnClickListener({ _ ->
            onItemClickListener.onTaskClick(position, model)
        })

        //设置item高度
        val layoutParams: RecyclerView.LayoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        holder.itemView.layoutParams = layoutParams
    }

    private fun updateButton(taskState: String?, button: Button) {
        // "completed" gives an enabled 领取 (claim) button, and "award" gives a disabled 已领
        // (claimed) button. Any other status, null included, gives an enabled 去完成 (go complete)
        // button.
        when (taskState) {
            "completed" -> {
                button.setBackgroundResource(R.mipmap.dialog_get_btn)
                button.text = "领取"
                button.isEnabled = true
            }
            "award" -> {
                button.setBackgroundResource(R.mipmap.dialog_already_btn)
                button.text = "已领"
                button.isEnabled = false
            }
            else -> {
                button.setBackgroundResource(R.mipmap.dialog_complete_btn)
                button.text = "去完成"
                button.isEnabled = true
            }
        }
    }

    /**
     * findViewById returns null for ids missing from the layout, so each cached view and getter is
     * nullable.
     */
    class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val button: Button?
        private val progressBar: ProgressBar?
        private val taskText: TextView?
        private val rewardText: TextView?

        init {
            button = itemView.findViewById(R.id.getBtn)
            progressBar = itemView.findViewById(R.id.progressBar)
            taskText = itemView.findViewById(R.id.taskTv)
            rewardText = itemView.findViewById(R.id.rewardTv)
        }

        fun getButton(): Button? {
            return button
        }

        fun getProgressBar(): ProgressBar? {
            return progressBar
        }

        fun getTaskText(): TextView? {
            return taskText
        }

        fun getRewardText(): TextView? {
            return rewardText
        }
    }

}
