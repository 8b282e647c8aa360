/*
 * Shows the invite screen: it bolds several labels, shows the user's invite code, routes two share
 * links to the hosting MainActivity's share popup and drives a Lottie animation. A background
 * coroutine builds a QR code bitmap from the invite URL plus the user's number, then switches to
 * the main dispatcher to put it into the qrCode image view. The bitmap and the coroutine job are
 * kept in fields so that onDestroy can cancel the job and recycle the bitmap. The animation plays
 * on resume only when tab 1 is current and stops on pause. playAnimationIfVisible skips it after
 * onLowMemory or on a low-memory device.
 */
package com.quavetia.welfare.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.quavetia.welfare.R
import com.quavetia.welfare.activity.MainActivity
import com.quavetia.welfare.app.App
import com.quavetia.welfare.app.UserSession
import app.util.CommonUtil
import com.quavetia.welfare.widget.CustomText
import java.util.Hashtable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class InviteFragment : Fragment(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    /**
     * Written by the background coroutine and read on the main thread to display it; recycled in
     * onDestroy.
     */
    private var qrBitmap: Bitmap? = null

    /**
     * Handle of the QR coroutine, cancelled in onDestroy.
     */
    private var qrJob: Job? = null
    
    /**
     * 是否收到过低内存通知
     */
    private var isLowMemory = false
    
    /**
     * Prefix to which the user's number is appended to form the QR content.
     */
    private val inviteUrl = "http://back.invite.example/static/share/regisiter.html?number="

    private val mainDispatcher = Dispatchers.Main

    private fun applyBold(view: TextView) {
        applyStyle(view, Typeface.BOLD)
    }

    /**
     * Copies the current text into a SpannableStringBuilder and spans its full length, so existing
     * spans are kept and the style covers every character; empty text gets a zero-length span.
     */
    private fun applyStyle(textView: TextView, style: Int) {
        val spannableString = SpannableStringBuilder(textView.text)
        spannableString.setSpan(StyleSpan(style), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannableString
    }

    private fun initUI() {
        val textView1: CustomText = requireView().findViewById(R.id.tv1)
        applyBold(textView1)

        val textView2: CustomText = requireView().findViewById(R.id.tv2)
        applyBold(textView2)

        val textView3: CustomText = requireView().findViewById(R.id.tv3)
        applyBold(textView3)

        val textView5: CustomText = requireView().findViewById(R.id.tv5)
        applyBold(textView5)

        val textView6: CustomText = requireView().findViewById(R.id.tv6)
        applyBold(textView6)

        requireView().findViewById<TextView>(R.id.linkInvite).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textInvite).setOnClickListener(this)
        val animationView: LottieAnimationView = requireView().findViewById(R.id.animationView)
        animationView.setImageAssetsFolder("images/")
        requireView().findViewById<LottieAnimationView>(R.id.animationView).setAnimation("data.json")

        val inviteCodeTextView : TextView = requireView().findViewById<CustomText>(R.id.inviteCode)
        inviteCodeTextView.text = getString(R.string.my_invite_code, UserSession.user?.number)

        // 后台生成二维码，完成后回到主线程显示
        qrJob = GlobalScope.launch {
            // A null user makes the template insert the text "null" after the prefix.
            val tempUrl = inviteUrl + UserSession.user?.number
            // Both sides are 134.3dp converted to pixels; UTF-8 and level "L" are passed on as
            // encode hints.
            qrBitmap = generateQrCode(tempUrl, CommonUtil.dpToPx(App.getApplication()?.applicationContext!!, 134.3f), CommonUtil.dpToPx(App.getApplication()?.applicationContext!!, 134.3f), "UTF-8", "L")
            // View access must happen on the UI thread, and the fragment's view may already be
            // gone by then, hence the null-safe lookups.
            launch(mainDispatcher) {
                if (qrBitmap != null) {
                    if (view?.findViewById<ImageView>(R.id.qrCode) != null) {
                        view?.findViewById<ImageView>(R.id.qrCode)?.setImageBitmap(qrBitmap)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the QR job, then recycles the bitmap only if one was produced and is not already
        // recycled.
        qrJob?.cancel()

        qrBitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // 停止动画
        requireView().findViewById<LottieAnimationView>(R.id.animationView).cancelAnimation()
    }

    override fun onResume() {
        super.onResume()
        if (this.activity != null) {
            // Casts the host to MainActivity and plays only when it reports tab 1 as current.
            val isCurrentTab = (activity as MainActivity).isCurrentTab(1)
            if (isCurrentTab) {
                requireView().findViewById<LottieAnimationView>(R.id.animationView).playAnimation()
            }
        }
    }
    
    /**
     * Public entry point; returns early after a low-memory callback or on a low-memory device,
     * otherwise starts playback.
     */
    fun playAnimationIfVisible() {
        // 收到过低内存通知时不播放动画
        if (isLowMemory) {
            return
        }
        
        // 检查设备是否为低内存设备
        val isLowMemoryDevice = CommonUtil.isLowMemoryDevice()
        if (isLowMemoryDevice) {
            return
        }
        // 播放动画
        requireView().findViewById<LottieAnimationView>(R.id.animationView).playAnimation()
    }
    
    fun stopAnimation() {
        // 停止动画
        requireView().findViewById<LottieAnimationView>(R.id.animationView).cancelAnimation()
    }

    override fun onClick(view: View?) {
        // Matches the clicked view by equality against the looked-up views: linkInvite passes
        // true, textInvite passes false, and any other view does nothing.
        if (view == requireView().findViewById<TextView>(R.id.linkInvite)) {
            showSharePopup(true)
        } else if (view == requireView().findViewById<TextView>(R.id.textInvite)) {
            showSharePopup(false)
        }
    }

    /**
     * Requires the hosting activity to be MainActivity.
     */
    private fun showSharePopup(isFromInvite: Boolean) {
        (activity as MainActivity).showSharePopup(isFromInvite)
    }
    /**
     * 生成二维码
     */
    private fun generateQrCode(
        content: String?,
        widthPix: Int,
        heightPix: Int,
        characterSet: String?,
        errorCorrectionLevel: String?
    ): Bitmap? {
        try{
            // 字符串内容判空
            if (TextUtils.isEmpty(content)) {
                return null
            }
            // 宽和高>=0
            if (widthPix < 0 || heightPix < 0) {
                return null
            }
            val hints: Hashtable<EncodeHintType, Any> = Hashtable()
            if (!TextUtils.isEmpty(characterSet)) {
                // 字符转码格式设置
                hints[EncodeHintType.CHARACTER_SET] = characterSet!!
            }
            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                // 容错级别设置
                hints[EncodeHintType.ERROR_CORRECTION] = errorCorrectionLevel!!
            }
            // 空白边距设置
            hints[EncodeHintType.MARGIN] = "0"
            /* 生成二维码相关 */
            val bitMatrix: BitMatrix =
                QRCodeWriter().encode(
                    content,
                    BarcodeFormat.QR_CODE, widthPix, heightPix, hints
                )

            // Row-major layout: pixel (x, y) sits at y * widthPix + x, so with a width of 400 the
            // pixel (3, 2) is at index 803.
            val pixels = IntArray(widthPix * heightPix)
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (y in 0 until heightPix) {
                for (x in 0 until widthPix) {
                    // QRCodeWriter scales the matrix to the requested size, so every (x, y) in
                    // range can be read.
                    if (bitMatrix.get(x, y)) {
                        // Opaque black for set modules.
                        pixels[y * widthPix + x] = Color.BLACK
                    } else {
                        // Opaque white for unset modules.
                        pixels[y * widthPix + x] = Color.WHITE
                    }
                }
            }

            // 生成二维码图片的格式，使用ARGB_8888
            val bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888)
            // A stride of widthPix matches the row-major layout of the pixels array.
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix)
            return bitmap
        }catch (e: Exception){
            // Any encoding or bitmap failure is printed and turned into null, so the caller skips
            // setting the image.
            e.printStackTrace()
            return null
        }
    }
    
    /**
     * 在内存不足时被调用
     */
    override fun onLowMemory() {
        super.onLowMemory()
        // 设置低内存标志
        isLowMemory = true
        // 停止动画
        view?.findViewById<LottieAnimationView>(R.id.animationView)?.cancelAnimation()
    }
}
