// Stand-in for the safe-toast library (not served by any registry): shows a toast, swallowing the
// window errors that a toast can throw on some systems.
package com.toast.safe.util

import android.widget.Toast

object SafeToast {
    fun show(toast: Toast) {
        try {
            toast.show()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }
}
