/*
 * Robolectric tests of the menu's navigation and the sound switch. Each click reports the class of
 * the next activity the shadow recorded, and accepting the terms is shown to change where Play
 * leads.
 */
package com.dalnovex.app

import android.app.Activity
import android.content.Context
import android.webkit.WebView
import android.widget.Switch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Returns the class name of the next started intent and removes it from the shadow's queue, or
     * null if the click started nothing.
     */
    private fun click(activity: Activity, id: Int): String? {
        activity.findViewById<android.view.View>(id).performClick()
        return shadowOf(activity).nextStartedActivity?.component?.className
    }

    @Test
    fun playOpensTermsUntilAcceptedThenGame() {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        assertEquals(WebActivity::class.java.name, click(menu, R.id.play))

        // Built as its own activity rather than from the menu's intent; all it shares with the
        // menu is the appPrefs file.
        val terms = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        assertEquals("file:///android_asset/terms.html", shadowOf(terms.findViewById<WebView>(R.id.web)).lastLoadedUrl)
        assertTrue(context.assets.open("terms.html").reader().readText().contains("Terms"))
        assertEquals(GameActivity::class.java.name, click(terms, R.id.accept))
        assertTrue(terms.isFinishing)
        assertTrue(context.getSharedPreferences("appPrefs", Context.MODE_PRIVATE).getBoolean("isAccepted", false))

        // The same menu instance now leads to the game, so the isAccepted flag is read when Play
        // is clicked, not when the menu is created.
        assertEquals(GameActivity::class.java.name, click(menu, R.id.play))
    }

    @Test
    fun otherButtonsReachTheirScreensAndExitEnds() {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        assertEquals(RatingActivity::class.java.name, click(menu, R.id.rating))
        assertEquals(SettingsActivity::class.java.name, click(menu, R.id.settings))
        click(menu, R.id.exit)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun soundSwitchShowsAndStoresSound() {
        val prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        // Nothing is stored yet, so the switch shows the default of true.
        val sound = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().findViewById<Switch>(R.id.sound)
        assertTrue(sound.isChecked)
        sound.performClick()
        assertFalse(prefs.getBoolean("sound", true))

        // A fresh activity shows the stored false, which proves the switch reads from preferences
        // rather than keeping a default.
        val reopened = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().findViewById<Switch>(R.id.sound)
        assertFalse(reopened.isChecked)
        reopened.performClick()
        assertTrue(prefs.getBoolean("sound", false))
    }
}
