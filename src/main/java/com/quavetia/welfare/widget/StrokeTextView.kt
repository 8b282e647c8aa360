/*
 * Draws text with an outline by keeping a private second TextView whose paint strokes the glyphs,
 * and drawing it beneath this view's normal filled text. The outline view never enters the view
 * tree, so this view forwards text, text size, measure, layout and layout params to it by hand.
 * The stroke colour and width come from the StrokeTextView styleable at indices 0 and 1.
 */
package com.quavetia.welfare.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView

import app.common.StyleableIds
import app.util.LogUtil

import com.quavetia.welfare.R

class StrokeTextView : TextView {
    private val tag = "StrokeTextView"

    private var outlineView: TextView? = null

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val styleAttr = context?.obtainStyledAttributes(attrs, StyleableIds.StrokeTextView)

        // Index 0 is the stroke colour, defaulting to R.color.c5; index 1 is the width in pixels,
        // defaulting to 4.
        val strokeColor = styleAttr?.getColor(0, context!!.resources.getColor(R.color.c5))
        val strokeWidth = styleAttr?.getDimension(1, 4.toFloat())

        outlineView = TextView(context)
        outlineView?.paint?.strokeWidth = strokeWidth!!
        outlineView?.paint?.style = Paint.Style.STROKE
        outlineView?.setTextColor(strokeColor!!)
        // Gravity is copied only here, so later gravity changes do not reach the outline.
        outlineView?.gravity = gravity

        styleAttr?.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        // The outline is drawn first so the filled text lands on top of it.
        outlineView?.draw(canvas)
        super.onDraw(canvas)
        LogUtil.debug(tag, "text:${outlineView?.text},text:${text}")
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The outline gets the same bounds, so its glyphs line up with this view's own.
        outlineView?.layout(left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The outline takes the text whenever it differs, so a later setText reaches the stroke too.
        if (!TextUtils.equals(outlineView?.text, text)) {
            outlineView?.text = text
            postInvalidate()
        }

        // The size is synced on every measure, before the outline measures with the same specs.
        outlineView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        outlineView?.measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
        outlineView?.layoutParams = params
    }
}
