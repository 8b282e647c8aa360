/*
 * An AppCompatTextView with nothing added; @JvmOverloads supplies both the context-only and the
 * context-plus-attributes constructors.
 */
package com.quavetia.welfare.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class CustomText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)
