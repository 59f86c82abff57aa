/*
 * Shows the main menu and routes its four buttons. Play reads the isAccepted flag from the
 * appPrefs file, which is a different file from the one GetActivity writes. When the flag is set,
 * Play opens GameActivity, and otherwise WebActivity. Rating and settings open their own screens,
 * and exit closes the app's task.
 */
package com.dalnovex.app

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

class MenuActivity : AppCompatActivity() {

    /**
     * lazy defers opening the file until first use, when the activity already has a context.
     */
    private val prefs: SharedPreferences by lazy {
        getSharedPreferences("appPrefs", MODE_PRIVATE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_menu)

        findViewById<Button>(R.id.play).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A missing flag counts as false, so the first press goes to WebActivity.
                if (prefs.getBoolean("isAccepted", false))
                    startActivity(Intent(this@MenuActivity, GameActivity::class.java))
                else
                    startActivity(Intent(this@MenuActivity, WebActivity::class.java))
            }
        })
        findViewById<Button>(R.id.rating).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@MenuActivity, RatingActivity::class.java))
            }
        })
        findViewById<Button>(R.id.settings).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@MenuActivity, SettingsActivity::class.java))
            }
        })
        findViewById<Button>(R.id.exit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // finishAffinity finishes this activity and every activity below it in the same
                // task.
                finishAffinity()
            }
        })
    }
}
