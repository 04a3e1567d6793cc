/*
 * Wraps the dialog_auth layout: inflate() builds the tree with no parent, the LinearLayout root
 * becomes getRoot(), and the name, ID-card and submit views are found once, when the binding is
 * constructed.
 */
package com.DefaultCompany.UnityIdiom.databinding

import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.DefaultCompany.UnityIdiom.R

class DialogAuthBinding private constructor(private val rootView: LinearLayout) : ViewBinding {

    val etName: EditText = rootView.findViewById(R.id.et_name)
    val etIdcard: EditText = rootView.findViewById(R.id.et_idcard)
    val tvSubmit: TextView = rootView.findViewById(R.id.tv_submit)

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) =
            DialogAuthBinding(inflater.inflate(R.layout.dialog_auth, null, false) as LinearLayout)
    }
}
