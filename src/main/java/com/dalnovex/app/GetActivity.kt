/*
 * Decides at launch between a full-screen web page and the game menu. onCreate sets up the
 * WebView, then getSubs fills the subs field from the launching intent's data, or from the saved
 * preference when there is no data. A non-empty subs is appended to LINK_REF and loaded in the
 * WebView. An empty one opens MenuActivity and finishes this activity.
 */
package com.dalnovex.app

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

class GetActivity : AppCompatActivity() {

    /**
     * LINK_REF already ends in '?', so the sub1..sub4 query is appended to it directly; the four
     * NAME markers are searched for in the intent data.
     */
    companion object {
        const val SUBS_KEY = "subs"
        const val LINK_REF = "https://landing.example/entry?"
        const val NAME_1 = "cma1_"
        const val NAME_2 = "cma2_"
        const val NAME_3 = "cma3_"
        const val NAME_4 = "cma4_"
    }

    private var subs = ""

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_get)
        // JavaScript and DOM storage are switched on so the loaded page can run its scripts and
        // keep local storage.
        findViewById<WebView>(R.id.web).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.web).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.web).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.web).webViewClient = object : WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Returning false lets this WebView load every navigation itself instead of
                // handing links to another app.
                return false
            }
        }
        getSubs()
        if (subs.isEmpty()) {
            Log.d("rere","simple")
            val intent = Intent(this, MenuActivity::class.java)
            startActivity(intent)
            // finish removes this activity from the back stack, so Back from the menu does not
            // return to the empty WebView.
            finish()
        } else {
            val link = LINK_REF + subs
            Log.d("rere",link)
            findViewById<WebView>(R.id.web).loadUrl(link)
        }
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(findViewById<WebView>(R.id.web), true)
    }

    // Builds the sub1..sub4 query from the cmaN_ markers in the intent data and saves it;
    // without intent data, the saved query is used.
    private fun getSubs() {
        // The file is "prefs"; the key inside it is SUBS_KEY, "subs".
        val sPref = getSharedPreferences("prefs", MODE_PRIVATE)
        // Any intent data, even data without markers, skips the saved value; without cma1_ the
        // field subs stays empty and the menu opens.
        if (intent.data != null) {
            val referrer: String = intent.data.toString()
            // The extraction runs inside also, whose block leaves the Boolean unchanged; the if
            // body itself is empty.
            if (referrer.contains(NAME_1).also {
                    if (it) {
                        val sub1 = referrer.substring(
                            referrer.lastIndexOf(NAME_1) + NAME_1.length,
                            referrer.lastIndexOf(NAME_1) + NAME_1.length
                                    + referrer.substring(referrer.lastIndexOf(NAME_1) + NAME_1.length).substringBefore("_").length
                        )
                        // Markers 2 to 4 are optional; a missing one yields the literal text
                        // 'null' rather than an empty value.
                        val sub2 = if (referrer.contains(NAME_2)) referrer.substring(
                            referrer.lastIndexOf(
                                NAME_2
                            ) + NAME_2.length,
                            referrer.lastIndexOf(NAME_2) + NAME_2.length
                                    + referrer.substring(referrer.lastIndexOf(NAME_2) + NAME_2.length).substringBefore("_").length
                        ) else "null"
                        val sub3 = if (referrer.contains(NAME_3)) referrer.substring(
                            referrer.lastIndexOf(
                                NAME_3
                            ) + NAME_3.length,
                            referrer.lastIndexOf(NAME_3) + NAME_3.length
                                    + referrer.substring(referrer.lastIndexOf(NAME_3) + NAME_3.length).substringBefore("_").length
                        ) else "null"
                        val sub4 = if (referrer.contains(NAME_4)) referrer.substring(
                            referrer.lastIndexOf(
                                NAME_4
                            ) + NAME_4.length,
                            referrer.lastIndexOf(NAME_4) + NAME_4.length
                                    + referrer.substring(referrer.lastIndexOf(NAME_4) + NAME_4.length).substringBefore("_").length
                        ) else "null"
                        // With the example above this gives
                        // 'sub1=abc&sub2=de&sub3=null&sub4=null', which is also saved for launches
                        // without intent data.
                        subs = "sub1=$sub1&sub2=$sub2&sub3=$sub3&sub4=$sub4"
                        sPref
                            .edit()
                            .putString(GetActivity.SUBS_KEY, subs)
                            .apply()
                            Log.d("rere","fetched")
                    }
                    Unit
                }) {
            }
        } else {
            // An absent key gives an empty string, which sends onCreate to the menu.
            subs = sPref.getString(GetActivity.SUBS_KEY, "") ?: ""
        }
    }
}
