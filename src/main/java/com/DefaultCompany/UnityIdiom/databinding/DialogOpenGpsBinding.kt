/*
 * Wraps the dialog_open_gps layout, built without a parent; the root must be a LinearLayout for
 * inflate()'s cast, and tvOpen is found a single time, at construction.
 */
package com.DefaultCompany.UnityIdiom.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.DefaultCompany.UnityIdiom.R

class DialogOpenGpsBinding private constructor(private val rootView: LinearLayout) : ViewBinding {

    val tvOpen: TextView = rootView.findViewById(R.id.tv_open)

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) =
            DialogOpenGpsBinding(inflater.inflate(R.layout.dialog_open_gps, null, false) as LinearLayout)
    }
}
