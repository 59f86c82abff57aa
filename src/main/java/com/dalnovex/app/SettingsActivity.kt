/*
 * A full-screen settings screen whose one switch shows and stores the boolean "sound" entry in the
 * "prefs" file, which reads as on when nothing is stored yet.
 */
package com.dalnovex.app

import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because Android throws if a window feature is requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_settings)

        // The file and key GameActivity reads for its music and success sound.
        val prefs = getSharedPreferences("prefs", MODE_PRIVATE)
        val sound = findViewById<Switch>(R.id.sound)
        sound.isChecked = prefs.getBoolean("sound", true)
        // The listener is attached after isChecked is set from storage, so loading the stored
        // value does not write it back.
        sound.setOnCheckedChangeListener { _, isChecked ->
            prefs.edit().putBoolean("sound", isChecked).apply()
        }
    }
}
