/*
 * Shows the bundled terms page in a full-screen WebView; tapping Accept records acceptance in
 * "appPrefs" and replaces this screen with the game.
 */
package com.dalnovex.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_web)
        // The page comes from the app's assets folder, so showing it needs no network.
        findViewById<WebView>(R.id.web).loadUrl("file:///android_asset/terms.html")

        findViewById<Button>(R.id.accept).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // MenuActivity reads this flag to send Play straight to the game from now on.
                getSharedPreferences("appPrefs", MODE_PRIVATE).edit().putBoolean("isAccepted", true).apply()
                startActivity(Intent(this@WebActivity, GameActivity::class.java))
                // Finishing takes the terms screen off the back stack, so Back from the game does
                // not return here.
                finish()
            }
        })
    }
}
