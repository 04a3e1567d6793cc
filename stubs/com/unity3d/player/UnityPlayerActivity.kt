// Plain stand-in for the Unity engine's player activity (the engine is not rebuilt): a screen that
// says the game would run here.
package com.unity3d.player

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/**
 * Shows only a text label, unlike Unity's player activity, which starts the Unity engine and runs
 * the game in its view.
 */
open class UnityPlayerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Unity player" })
    }
}
