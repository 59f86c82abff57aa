/*
 * Runs a three-lane falling-item game in which the player drags a character sideways to catch a
 * random coin, banana, bomb or stone from each lane. Each lane keeps itself going: pass schedules
 * setupItem after a short random delay, and the end of the item's fall calls pass again for the
 * same lane. A caught coin or banana raises score, a caught bomb or stone costs a life, and losing
 * the last life calls endGame, which shows the final and best scores. The shared isGameEnded flag
 * stops every lane and is set either by endGame or when the activity is destroyed.
 */
package com.dalnovex.app

import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.activity_game.*
import kotlinx.android.synthetic.main.layout_end.view.*

class GameActivity : AppCompatActivity() {

    private var musicPlayer: MediaPlayer? = null
    private var successPlayer: MediaPlayer? = null

    // The setter redraws the three heart images for counts 0 to 3 before storing the value; any
    // other value, such as a negative one from a late catch, is stored without changing the
    // hearts.
    private var lives = 3
        private set(value) {
            if (value == 0) {
                h1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.heart_0))
                h2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.heart_0))
                h3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.heart_0))
            } else if (value == 1) {
                h1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.heart_1))
                h2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.heart_0))
                h3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.heart_0))
            } else if (value == 2) {
                h1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.heart_1))
                h2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.heart_1))
                h3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.heart_0))
            } else if (value == 3) {
                h1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.heart_1))
                h2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.heart_1))
                h3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.heart_1))
            }
            field = value
        }

    // Each assignment updates the score text and plays the success sound.
    var score: Int = 0
        set(value) {
            tv_score.text = value.toString()
            playSuccess()
            field = value
        }

    // Lazy, so the preferences are opened on first use; they hold "sound" and the "best" score.
    private val prefs by lazy { getSharedPreferences("prefs", Context.MODE_PRIVATE) }
    // Fall duration in milliseconds for each new item; items already falling keep their own
    // duration.
    private var speed = 3000L
    private var passed = 0

    private var isGameEnded = false

    private fun endGame() {
        // Lanes still falling when the game ends can bring lives below zero: end only once.
        if (isGameEnded)
            return
        isGameEnded = true
        val view = layoutInflater.inflate(R.layout.layout_end, null)
        view.btn_ok.setOnClickListener {
            finish()
        }
        view.tv_score.text = score.toString()
        // The dialog shows the best score from before this game, so a new record appears as the
        // score while tv_max still shows the old best.
        val max = prefs.getInt("best", 0)
        view.tv_max.text = max.toString()
        if (score > max) {
            prefs.edit().putInt("best", score).apply()
        }
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setView(view)
            .create().also {
                // Clears the dialog window background so only the inflated layout is drawn.
                it.window?.setBackgroundDrawableResource(android.R.color.transparent)
            }.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_game)
        musicPlayer = MediaPlayer.create(this, R.raw.sound_bg).apply {
            isLooping = true
            setVolume(100f, 100f)
        }
        successPlayer = MediaPlayer.create(this, R.raw.sound_success)
        // Starts the three lanes once; each lane schedules its own next item after this.
        pass(0)
        pass(1)
        pass(2)
        keep_coin.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    // The character faces right when the finger's new centre is right of its
                    // current left edge, otherwise left.
                    if (keep_coin.x < event.rawX - v.width/2) {
                        keep_coin.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.monkey_right))
                    } else {
                        keep_coin.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.monkey_left))
                    }
                    // Puts the character's centre under the finger horizontally; its y is never
                    // changed.
                    v.x = event.rawX - v.width/2
                }
            }
            return@setOnTouchListener true
        }
        // Posted only once, so after 30 seconds the fall time drops from 3000 to 2700 ms and stays
        // there.
        Handler().postDelayed({
            speed -= 300
        }, 30000)
    }

    override fun onResume() {
        super.onResume()
        if (prefs.getBoolean("sound", true))
            musicPlayer?.start()
    }

    override fun onPause() {
        super.onPause()
        // Pausing a player in a state that doesn't allow it throws IllegalStateException, which is
        // ignored here.
        try {
            musicPlayer?.pause()
        } catch (ignored: java.lang.IllegalStateException) { }
    }

    // Drops a new item in the given lane after a random delay, unless the game is over.
    private fun pass(place: Int) {
        if (isGameEnded)
            return
        // Checked again when the delay runs out, since the game may have ended while waiting; the
        // delay is 0 to 1000 ms inclusive.
        Handler().postDelayed({
            if (isGameEnded)
                return@postDelayed
            setupItem(place)
        }, (0..1000L).random())
    }

    private fun setupItem(place: Int) {
        var isRock = false
        val view  = ImageView(this)
        // Two of the four equally likely outcomes are harmful, so half of all items cost a life if
        // caught.
        val drawable = when ((0..3).random()) {
            0 -> {isRock = false; ContextCompat.getDrawable(this, R.drawable.coin)}
            1 -> {isRock = false; ContextCompat.getDrawable(this, R.drawable.banana)}
            2 -> {isRock = true; ContextCompat.getDrawable(this, R.drawable.bomb)}
            else -> {isRock = true; ContextCompat.getDrawable(this, R.drawable.stone)}
        }
        view.setImageDrawable(drawable)
        val typedValue = TypedValue()
        view.context.theme
            .resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true)
        view.setBackgroundResource(typedValue.resourceId)
        // Lane 0 sits at the start edge with a 36 dp margin, lane 1 is centred and any other lane
        // sits at the end edge.
        val params = RelativeLayout.LayoutParams(50.dip(), 50.dip())
        when (place) {
            0 -> {
                params.addRule(RelativeLayout.ALIGN_PARENT_START)
                params.marginStart = 36.dip()
            }
            1 -> {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
            else -> {
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                params.marginEnd = 36.dip()
            }
        }
        view.layoutParams = params
        // The item starts above the top edge and accelerates down to 150 px past the screen
        // height.
        view.y = -150f
        rl_content.addView(view)
        var item: ImageView? = view
        var isOverlap = false
        view.animate()
            .translationY(this.resources.displayMetrics.heightPixels + 150f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(speed)
            .setUpdateListener {
                // Checked on every animation frame; once caught, the item is hidden but keeps
                // falling until the end action, and the flag stays true.
                if (item?.isOverlap(keep_coin) == true) {
                    item?.visibility = View.GONE
                    isOverlap = true
                }
            }
            .withEndAction {
                passed++
                if (isOverlap) {
                    if (isRock) {
                        // Goes through the lives setter, which redraws the hearts.
                        lives--
                        if (lives <= 0) {
                            endGame()
                        } else {
                            pass(place)
                        }
                    } else {
                        score++
                        pass(place)
                    }
                } else {
                    pass(place)
                }
                // The finished view is taken off the layout and the listeners' reference to it is
                // dropped.
                rl_content.removeView(item)
                item = null
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving ends the game too, so no lane drops another item.
        isGameEnded = true
        successPlayer?.stop()
        successPlayer?.release()
        musicPlayer?.release()
    }

    // Converts dp to whole pixels with the screen density, truncating: 50 at density 1.5 gives 75.
    private fun Int.dip() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        this@GameActivity.resources.displayMetrics
    ).toInt()

    private fun playSuccess() {
        // Sound plays only when the "sound" preference is true or unset.
        if (prefs.getBoolean("sound", true))
            successPlayer?.start()
    }
}

/**
 * An item counts as caught when its top-left corner lies within half the character's width and
 * height of the character's top-left corner; with character x 200 and width 100, item x from 150
 * to 250 passes the horizontal test.
 */
private fun ImageView.isOverlap(keepCoin: ImageView): Boolean {
    return x >= keepCoin.x - keepCoin.width / 2 && x <= keepCoin.x + keepCoin.width / 2 && y >= keepCoin.y - keepCoin.height / 2 && y <= keepCoin.y + keepCoin.height / 2
}
