/*
 * Shows the current player's game record in a dialog: name and avatar taken from UserSession,
 * total wins and longest win streak from the server response, and a vertical list of past results.
 * initView sets a layout a little narrower than the screen and wires the close icon. setResponse
 * stores a GameResultListResponse and calls bindData, which fills the header views and builds a
 * GameRecordAdapter over resultList. setResponse looks up views in that layout, so it has to run
 * after initView has set the content view.
 */
package app.game.dialog

import android.content.Context
import android.graphics.Rect
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ViewIds
import app.welfare.adapter.GameRecordAdapter
import app.util.CommonUtil
import app.util.ImageLoader
import app.util.SoundManager
import com.bumptech.glide.request.RequestOptions
import com.quavetia.welfare.R
import com.quavetia.welfare.app.UserSession
import com.quavetia.welfare.network.response.GameResultListResponse

class GameRecordDialog(context: Context) : BaseDialog(context) {
    private var adapter: GameRecordAdapter? = null
    /**
     * Null until setResponse runs; bindData reads it through safe calls.
     */
    private var response: GameResultListResponse? = null
    override fun initView() {
        // Width is the screen width in pixels minus 12dp as converted by CommonUtil.dpToPx, e.g.
        // 1080px minus 36px gives 1044px; height wraps the content.
        setContentView(
            View.inflate(context, R.layout.game_record_dialog, null),
            ViewGroup.LayoutParams(
                context.resources.displayMetrics.widthPixels - CommonUtil.dpToPx(
                    context,
                    12f
                ), ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        findViewById<ImageView>(ViewIds.closeIv).setOnClickListener {
            SoundManager.instance.playClick()
            dismiss()
        }
    }

    fun setResponse(response: GameResultListResponse) {
        this.response = response
        bindData()
    }

    private fun bindData() {
        // The name comes from UserSession, not from the response.
        findViewById<TextView>(ViewIds.nickName).setText(UserSession.instance.userName)
        findViewById<TextView>(ViewIds.winCount).setText(
            context.getString(
                R.string.accumulateWinCount,
                response?.accumulateWinCount
            )
        )
        // Html.fromHtml parses markup in the formatted resource string, so the streak text can
        // carry styling from the string itself.
        findViewById<TextView>(ViewIds.lianWin).setText(
            Html.fromHtml(
                context.getString(
                    R.string.win_count,
                    response?.maxContinuousWin
                )
            )
        )
        // Both branches apply a circle crop. TextUtils.isEmpty is also true for null, so a missing
        // or empty avatar falls back to the bundled snow_icon.
        findViewById<ImageView>(ViewIds.avatar).run {
            val requestOption = RequestOptions.circleCropTransform()
            if (TextUtils.isEmpty(UserSession.instance.avatar)) {
                ImageLoader.loadResourceWithOptions(
                    this@GameRecordDialog.context,
                    R.mipmap.snow_icon,
                    requestOption,
                    this
                )
            } else {
                ImageLoader.loadImageWithOptions(
                    this@GameRecordDialog.context,
                    UserSession.instance.avatar!!,
                    requestOption,
                    this
                )
            }
        }
        // A null response or a null resultList throws NullPointerException here, before the list
        // is set up.
        adapter = GameRecordAdapter(response?.resultList!!)
        findViewById<RecyclerView>(ViewIds.recycler).apply {
            layoutManager = LinearLayoutManager(this@GameRecordDialog.context)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // The default offsets are all zero, so only the top offset below changes
                    // anything.
                    super.getItemOffsets(outRect, view, parent, state)
                    // The first row of the list gets no gap and every other row gets 3dp above it.
                    if (parent.getChildAdapterPosition(view) == 0) return
                    outRect.top = CommonUtil.dpToPx(this@GameRecordDialog.context, 3f)
                }
            })
            // Inside apply, plain adapter means the RecyclerView's property, so the dialog's field
            // is named through the outer this.
            adapter = this@GameRecordDialog.adapter
        }

    }
}
