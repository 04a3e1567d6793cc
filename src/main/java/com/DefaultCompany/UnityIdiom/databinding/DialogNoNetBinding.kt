/*
 * Wraps the dialog_no_net layout, inflated with no parent; inflate() casts the root to
 * LinearLayout, and tvRetry is found once when the binding is built.
 */
package com.DefaultCompany.UnityIdiom.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.DefaultCompany.UnityIdiom.R

class DialogNoNetBinding private constructor(private val rootView: LinearLayout) : ViewBinding {

    val tvRetry: TextView = rootView.findViewById(R.id.tv_retry)

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) =
            DialogNoNetBinding(inflater.inflate(R.layout.dialog_no_net, null, false) as LinearLayout)
    }
}
