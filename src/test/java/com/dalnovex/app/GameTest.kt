package com.dalnovex.app

import android.content.Context
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameTest {

    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)

    @Before
    fun knowSounds() {
        // The host's part: Robolectric's MediaPlayer plays any raw resource as a 10 min clip (its
        // looping schedules each next loop twice, so a short clip floods the looper).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        // Frames come only as the test moves the clock, so items fall frame by frame.
        ShadowChoreographer.setPaused(true)
    }

    private fun player(game: GameActivity, name: String) =
        GameActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(game) as MediaPlayer

    private fun resId(view: ImageView) = shadowOf(view.drawable).createdFromResId

    // Lets items fall, holding the monkey on one falling item of the given kinds at a time and away
    // from the others, until done() holds.
    private fun catchUntil(game: GameActivity, kinds: Set<Int>, done: () -> Boolean) {
        val content = game.findViewById<RelativeLayout>(R.id.rl_content)
        val monkey = game.findViewById<ImageView>(R.id.keep_coin)
        for (frame in 0 until 5000) {
            if (done()) return
            val items = (0 until content.childCount).map { content.getChildAt(it) }
                .filter { it is ImageView && resId(it) in kinds }
            // A caught item is hidden and counts when its fall ends: catch no other until then.
            val target = if (items.any { it.visibility == View.GONE }) null
                else items.firstOrNull { it.isLaidOut && it.y > 0 }
            monkey.x = target?.x ?: -10000f
            monkey.y = target?.y ?: -10000f
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        throw AssertionError("nothing of the wanted kind was caught")
    }

    @Test
    fun catchesScoreThenThreeHitsEndTheGameWithPreviousBest() {
        prefs.edit().putInt("best", 0).apply()
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        val rocks = setOf(R.drawable.bomb, R.drawable.stone)
        catchUntil(game, setOf(R.drawable.coin, R.drawable.banana)) {
            game.findViewById<TextView>(R.id.tv_score).text == "1"
        }
        assertTrue(player(game, "successPlayer").isPlaying)
        assertEquals(R.drawable.heart_1, resId(game.findViewById(R.id.h3)))
        catchUntil(game, rocks) { resId(game.findViewById(R.id.h3)) == R.drawable.heart_0 }
        assertEquals(R.drawable.heart_1, resId(game.findViewById(R.id.h2)))
        catchUntil(game, rocks) { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(R.drawable.heart_0, resId(game.findViewById(R.id.h1)))

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("1", dialog.findViewById<TextView>(R.id.tv_score).text)
        assertEquals("0", dialog.findViewById<TextView>(R.id.tv_max).text)
        assertEquals(1, prefs.getInt("best", 0))
        dialog.findViewById<TextView>(R.id.btn_ok).performClick()
        assertTrue(game.isFinishing)
    }

    @Test
    fun musicFollowsSoundSettingAndPause() {
        val controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        assertTrue(player(controller.get(), "musicPlayer").isPlaying)
        controller.pause()
        assertFalse(player(controller.get(), "musicPlayer").isPlaying)

        prefs.edit().putBoolean("sound", false).apply()
        val silent = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        assertFalse(player(silent, "musicPlayer").isPlaying)
    }

    @Test
    fun leavingMidGameReleasesMusicAndStopsTheLanes() {
        val controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        val game = controller.get()
        val music = player(game, "musicPlayer")
        game.onBackPressed()
        controller.pause().stop().destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).state)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // Only the layout's own five views stay: no lane drops another item.
        assertEquals(5, game.findViewById<RelativeLayout>(R.id.rl_content).childCount)
    }
}
