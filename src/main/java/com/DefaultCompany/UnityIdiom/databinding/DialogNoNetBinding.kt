package com.DefaultCompany.UnityIdiom.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.DefaultCompany.UnityIdiom.R

/** View binding for dialog_no_net.xml, as the build tool would generate it. */
class DialogNoNetBinding private constructor(private val rootView: LinearLayout) : ViewBinding {

    val tvRetry: TextView = rootView.findViewById(R.id.tv_retry)

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) =
            DialogNoNetBinding(inflater.inflate(R.layout.dialog_no_net, null, false) as LinearLayout)
    }
}
