/*
 * Shows centred toasts that use the app's toast_text TextView as their view instead of the default
 * layout. Each call builds a new Toast. The context defaults to the application context, which App
 * must already hold.
 */
package app.util

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.quavetia.welfare.R
import com.quavetia.welfare.app.App

object ToastUtil {
    val instance: ToastUtil get() = this
    fun showShortToast(msg: String, context: Context = App.getInstance()?.applicationContext!!) {
        val toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
        // This view replaces the message view that makeText built, so the text has to be set on it
        // again.
        val textView = View.inflate(context, R.layout.toast_text, null) as TextView
        textView.text = msg
        toast.view = textView
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    fun showLongToast(msg: String, context: Context = App.getInstance()?.applicationContext!!) {
        val toast = Toast.makeText(context, msg, Toast.LENGTH_LONG)
        val textView = View.inflate(context, R.layout.toast_text, null) as TextView
        textView.text = msg
        toast.view = textView
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }


    fun showShortToastRes(msgId: Int, context: Context = App.getInstance()?.applicationContext!!) {
        val toast = Toast.makeText(context, msgId, Toast.LENGTH_SHORT)
        val textView = View.inflate(context, R.layout.toast_text, null) as TextView
        // The resource id is resolved here because the inflated view needs the plain string.
        textView.text = context.getString(msgId)
        toast.view = textView
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

}
