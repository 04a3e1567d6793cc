/*
 * Wraps the dialog_force_exit layout: inflate() builds it without a parent, and the constructor
 * finds the title, device-id, timer, tips, add-image and confirm views once, holding them for the
 * dialog's code.
 */
package com.DefaultCompany.UnityIdiom.databinding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.DefaultCompany.UnityIdiom.R

class DialogForceExitBinding private constructor(private val rootView: LinearLayout) : ViewBinding {

    val tvTitle: TextView = rootView.findViewById(R.id.tv_title)
    val tvDeviceId: TextView = rootView.findViewById(R.id.tv_device_id)
    val tvTimer: TextView = rootView.findViewById(R.id.tv_timer)
    /**
     * llTips is typed LinearLayout, so the layout's ll_tips element must be one, or the assignment
     * fails at construction.
     */
    val llTips: LinearLayout = rootView.findViewById(R.id.ll_tips)
    val ivAdd: ImageView = rootView.findViewById(R.id.iv_add)
    val tvSure: TextView = rootView.findViewById(R.id.tv_sure)

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) =
            DialogForceExitBinding(inflater.inflate(R.layout.dialog_force_exit, null, false) as LinearLayout)
    }
}
