/*
 * Shows the no-network notice through BaseDialog; it keeps the default cancelable state, so back
 * and outside touches still close it without running retry.
 */
package com.alvaza.app.idiom.dialog

import android.app.Activity
import android.view.LayoutInflater
import com.DefaultCompany.UnityIdiom.databinding.DialogNoNetBinding
import com.model.base.base.BaseDialog

/**
 * Network error notice; its button closes it and runs [retry].
 */
class NoNetDialog(val activity: Activity, val retry: () -> Unit) : BaseDialog<DialogNoNetBinding>(activity) {
    override fun getViewBinding(inflater: LayoutInflater): DialogNoNetBinding {
        return DialogNoNetBinding.inflate(inflater)
    }

    override fun init() {
        viewBinding.tvRetry.setOnClickListener {
            // Dismissed before retry runs, so a retry that shows a new notice does not stack on
            // this one.
            dismiss()
            retry()
        }
    }
}
