/*
 * Wraps the dialog_award_result layout of the earningActivity module. inflate() builds it with no
 * parent, and the close, money, total, difference and keep-on views are found once, at
 * construction, which fails if an id is missing.
 */
package com.alvaza.module.earningActivity.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.alvaza.module.earningActivity.R

class DialogAwardResultBinding private constructor(private val rootView: LinearLayout) : ViewBinding {

    val close: TextView = rootView.findViewById(R.id.close)
    val money: TextView = rootView.findViewById(R.id.money)
    val totalMoney: TextView = rootView.findViewById(R.id.total_money)
    val difference: TextView = rootView.findViewById(R.id.difference)
    val keepOn: TextView = rootView.findViewById(R.id.keep_on)

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) =
            DialogAwardResultBinding(inflater.inflate(R.layout.dialog_award_result, null, false) as LinearLayout)
    }
}
