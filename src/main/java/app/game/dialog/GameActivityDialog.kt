/*
 * Shows a list of game tasks and lets the user claim prizes for completed ones. Construction
 * inflates the layout and wires the close icon. setGameTasks must then be given a non-empty list,
 * which builds the adapter and loads the first task's image as the banner. Row clicks come back
 * through onTaskClick. A completed task starts a prize request tagged with the class's simple
 * name, and a 200 response marks the task awarded, credits the user, posts the prize on RxBus and
 * closes the dialog. dismiss hands the same tag to RequestApi.
 */
package app.game.dialog

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ViewIds
import app.model.FloatValue
import app.welfare.adapter.GameTaskAdapter
import app.ui.adapter.OnTaskClickListener
import app.util.CommonUtil
import app.util.ImageLoader
import app.util.LogUtil
import app.util.SoundManager
import app.util.ToastUtil
import com.bumptech.glide.request.RequestOptions
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App
import com.quavetia.welfare.app.RxBus
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.RequestApi
import com.quavetia.welfare.network.model.GameTaskModel
import com.quavetia.welfare.network.response.OkJson
import io.reactivex.functions.Consumer

class GameActivityDialog internal constructor(context: Context) : BaseDialog(context), View.OnClickListener, OnTaskClickListener<GameTaskModel> {


    /**
     * Null until setGameTasks runs; setupViews dereferences it with !!.
     */
    private var gameTasks: List<GameTaskModel>? = null
    private val TAG = "GameActivityDialog"
    private var adapter: GameTaskAdapter? = null

    // region init



    private fun setupViews() {
        adapter = GameTaskAdapter(gameTasks!!, this)
        findViewById<RecyclerView>(ViewIds.recycler).layoutManager = LinearLayoutManager(App.app)
        findViewById<RecyclerView>(ViewIds.recycler).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Puts a 3 dp gap above every row.
                outRect.top = CommonUtil.dpToPx(context, 3f)
            }
        })

        findViewById<RecyclerView>(ViewIds.recycler).adapter = adapter

        val options = RequestOptions()
        options.placeholder(R.mipmap.dialog_activity_top)
        options.error(R.mipmap.dialog_activity_top)
        // The banner comes from the first task, so an empty list throws here.
        ImageLoader.loadImageWithOptions(App.app!!, gameTasks!![0].image, options, findViewById(ViewIds.top))
    }

    override fun dismiss() {
        super.dismiss()
        RequestApi.disDisposables(GameActivityDialog::class.java.simpleName)
    }

    override fun onClick(view: View?) {
        SoundManager.playClick()
        // Compared by reference; only the close icon registers this listener.
        if (view === findViewById<ImageView>(ViewIds.closeIv)) {
            dismiss()
        }
    }
    // endregion init

    override fun initView() {
        val contentView = View.inflate(context, R.layout.game_activity_dialog, null)
        var screenWidth = context.resources.displayMetrics.widthPixels
        screenWidth -= CommonUtil.dpToPx(context, 12f)
        // The two-argument overload skips BaseDialog's two-thirds sizing; the width is the screen
        // width minus 12 dp.
        setContentView(contentView, ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT))
        findViewById<ImageView>(ViewIds.closeIv).setOnClickListener(this)
    }


    /**
     * Set game tasks.
     *
     * @param gameTasks the game tasks
     */
    fun setGameTasks(gameTasks: List<GameTaskModel>) {
        this.gameTasks = gameTasks
        setupViews()
    }

    private fun claimPrize(task: GameTaskModel) {

        val id = task.id

        RequestApi.getGameTaskPrize(Consumer<OkJson<String>> {
            LogUtil.debug(TAG, "data:" + it.data)
            // Only code 200 counts as success; a null code falls to the toast branch.
            if (it.code != null && it.code == 200) {
                // Marks the task so that later clicks on it are ignored by onTaskClick.
                task.status = "award"
                // Adds the prize to the cached user's count, e.g. 50 plus a prize of 10 gives 60,
                // then saves it; a null user or prize throws.
                UserSession.user?.xueqiuCount = UserSession.user?.xueqiuCount!! + task.prize!!
                UserSession.saveUser()
                val floatValue = FloatValue()
                floatValue.setValue(task.prize?.toFloat())
                RxBus.post(floatValue)
                dismiss()
            } else {
                ToastUtil.showShortToast(it.message!!)
            }
        }, Consumer<Throwable> {
            LogUtil.debug(TAG, "message:" + it.message)
            ToastUtil.showShortToastRes(R.string.unknown_error)
        }, id?.toString()!!, GameActivityDialog::class.java.simpleName)
    }

    override fun onTaskClick(position: Int, model: GameTaskModel) {
        if (model.status == ("completed")) {
            claimPrize(model)
            return
        }
        // An already claimed task leaves the dialog open; any status other than completed closes
        // it.
        if (model.status == ("award")) {
            return
        }

        dismiss()
    }
}
