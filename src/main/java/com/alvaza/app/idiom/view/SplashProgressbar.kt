/*
 * A vertical LinearLayout, usable from XML through its two-argument constructor, that stacks an
 * indeterminate horizontal progress bar above a text line changed by setText().
 */
package com.alvaza.app.idiom.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 闪屏页的加载进度条，下方显示加载提示文字
 */
class SplashProgressbar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val textView = TextView(context)

    init {
        orientation = VERTICAL
        addView(ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { isIndeterminate = true })
        addView(textView)
    }

    fun setText(text: String) {
        textView.text = text
    }
}
