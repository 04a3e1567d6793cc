/*
 * Wraps the dialog_maintain layout, inflated without a parent; its root must be a LinearLayout for
 * the cast in inflate(), and tvSure is looked up once, at construction.
 */
package com.DefaultCompany.UnityIdiom.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.DefaultCompany.UnityIdiom.R

class DialogMaintainBinding private constructor(private val rootView: LinearLayout) : ViewBinding {

    val tvSure: TextView = rootView.findViewById(R.id.tv_sure)

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) =
            DialogMaintainBinding(inflater.inflate(R.layout.dialog_maintain, null, false) as LinearLayout)
    }
}
