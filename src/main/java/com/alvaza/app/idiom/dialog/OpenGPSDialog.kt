/*
 * The content comes from DialogOpenGpsBinding and is set up in init() when BaseDialog first shows
 * it.
 */
package com.alvaza.app.idiom.dialog

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import com.DefaultCompany.UnityIdiom.databinding.DialogOpenGpsBinding
import com.model.base.base.BaseDialog

/**
 * Asks for GPS to be turned on; its button opens the location settings, and the dialog stays
 * until the splash sees GPS on.
 */
class OpenGPSDialog(val activity: Activity) : BaseDialog<DialogOpenGpsBinding>(activity) {
    override fun getViewBinding(inflater: LayoutInflater): DialogOpenGpsBinding {
        return DialogOpenGpsBinding.inflate(inflater)
    }

    override fun init() {
        // Neither back nor an outside touch closes it, so only code can dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        viewBinding.tvOpen.setOnClickListener {
            // Leaves the dialog showing while the system's location settings open over the
            // activity.
            activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
    }
}
