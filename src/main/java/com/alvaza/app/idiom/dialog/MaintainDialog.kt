/*
 * Builds the maintenance dialog from its binding; init() runs from BaseDialog.onCreate, after the
 * content is set.
 */
package com.alvaza.app.idiom.dialog

import android.app.Activity
import android.view.LayoutInflater
import com.DefaultCompany.UnityIdiom.databinding.DialogMaintainBinding
import com.model.base.base.BaseDialog

/**
 * Maintenance notice that back or an outside touch can't close; its button leaves the app.
 */
class MaintainDialog(val activity: Activity) : BaseDialog<DialogMaintainBinding>(activity) {
    override fun getViewBinding(inflater: LayoutInflater): DialogMaintainBinding {
        return DialogMaintainBinding.inflate(inflater)
    }

    override fun init() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        viewBinding.tvSure.setOnClickListener {
            dismiss()
            // Dismisses before finishing the host activity, so the dialog's window does not
            // outlive the activity.
            activity.finish()
        }
    }
}
