/*
 * Robolectric tests of the entry activity's routing: a plain launch forwards to the menu and
 * finishes, while a view link whose query carries cma markers loads a landing address in a WebView
 * and stores the query it built. Each launch goes through setup(), so onCreate, onStart and
 * onResume have all run before the test reads the started intent or the WebView's last URL. A
 * later launch without markers reuses the stored query.
 */
package com.dalnovex.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun launch(intent: Intent) = Robolectric.buildActivity(GetActivity::class.java, intent).setup().get()

    /**
     * Robolectric's WebView records the requested URL rather than loading it, so this reads the
     * address that was asked for.
     */
    private fun loadedUrl(activity: Activity) = shadowOf(activity.findViewById<WebView>(R.id.web)).lastLoadedUrl

    // The README's start command: the manifest's launcher activity, started as a user starts it.
    @Test
    fun launcherOpensMenu() {
        // Resolves the launcher entry from the merged manifest, so the test fails if a different
        // activity becomes the launcher.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(GetActivity::class.java.name, intent.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        assertEquals(MenuActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)

        // A query that carries only the cma2 marker is routed to the menu in the same way as a
        // plain launch.
        val noMarker = launch(Intent(Intent.ACTION_VIEW, Uri.parse("dalnovex://open?cma2_bb_")))
        assertEquals(MenuActivity::class.java.name, shadowOf(noMarker).nextStartedActivity.component!!.className)
    }

    @Test
    fun linkWithMarkersLoadsLandingAndSavesQuery() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("dalnovex://open?cma1_aa_cma2_bb_cma4_dd_"))
        assertEquals(GetActivity::class.java.name, context.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val activity = launch(link)
        // Each of sub1 to sub4 takes the text after its cmaN_ marker up to the next underscore,
        // and a marker that is absent, such as cma3 here, gives the text null.
        assertEquals(GetActivity.LINK_REF + "sub1=aa&sub2=bb&sub3=null&sub4=dd", loadedUrl(activity))
        val saved = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("subs", null)
        assertEquals("sub1=aa&sub2=bb&sub3=null&sub4=dd", saved)
        assertTrue(shadowOf(activity).nextStartedActivity == null)

        // Without a trailing underscore, the value runs to the end of the query.
        val lastValue = launch(Intent(Intent.ACTION_VIEW, Uri.parse("dalnovex://open?cma1_aa")))
        assertEquals(GetActivity.LINK_REF + "sub1=aa&sub2=null&sub3=null&sub4=null", loadedUrl(lastValue))
    }

    @Test
    fun relaunchReusesSavedQuery() {
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("dalnovex://open?cma1_x1_cma3_z3_")))
        val again = launch(Intent(Intent.ACTION_MAIN))
        assertEquals(GetActivity.LINK_REF + "sub1=x1&sub2=null&sub3=z3&sub4=null", loadedUrl(again))
        assertTrue(!again.isFinishing)
    }
}
