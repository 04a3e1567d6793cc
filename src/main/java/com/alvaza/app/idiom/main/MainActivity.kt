/*
 * A plain screen whose whole content is one TextView showing the app's name, built in code with no
 * layout file.
 */
package com.alvaza.app.idiom.main

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.quaretor.knowledge.dduo.R

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.app_name) })
    }
}
