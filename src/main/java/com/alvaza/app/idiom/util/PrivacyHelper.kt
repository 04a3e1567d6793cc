/*
 * Singleton that stores the agreement time, in milliseconds since the epoch, under agreed_at in
 * the private "privacy" preferences; apply() writes to disk in the background.
 */
package com.alvaza.app.idiom.util

import android.content.Context

class PrivacyHelper private constructor() {

    /** Records that the user agreed to the privacy policy, and when. */
    fun agree(context: Context) {
        context.getSharedPreferences("privacy", Context.MODE_PRIVATE).edit()
            .putLong("agreed_at", System.currentTimeMillis()).apply()
    }

    companion object {
        val instance = PrivacyHelper()
    }
}
