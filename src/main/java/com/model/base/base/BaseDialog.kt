/*
 * Subclasses supply a binding factory and a setup step; onCreate inflates the binding with the
 * dialog's own inflater, makes it the content, then calls init().
 */
package com.model.base.base

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import androidx.viewbinding.ViewBinding

/**
 * A dialog whose content is a view binding: [getViewBinding] makes it when the dialog is first
 * shown, then [init] sets it up.
 */
abstract class BaseDialog<VB : ViewBinding>(activity: Activity) : Dialog(activity) {

    /**
     * Reading it before the first show throws, since it is lateinit and only set in onCreate.
     */
    lateinit var viewBinding: VB

    abstract fun getViewBinding(inflater: LayoutInflater): VB

    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = getViewBinding(layoutInflater)
        setContentView(viewBinding.root)
        init()
    }

    /**
     * Shows the dialog across the whole width when [fullWidth], and without darkening what is
     * behind it unless [dimBehind].
     */
    fun show(fullWidth: Boolean, dimBehind: Boolean) {
        // show() comes first so that onCreate has run and the content is set before the window is
        // adjusted.
        show()
        if (fullWidth) window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (!dimBehind) window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }
}
