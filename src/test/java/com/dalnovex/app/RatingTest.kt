/*
 * Checks that the rating screen lists ten Player rows whose three images follow the numbered
 * drawable names in order, and that the back image finishes the screen.
 */
package com.dalnovex.app

import android.os.Looper
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RatingTest {

    @Test
    fun tenRowsInOrderAndBackFinishes() {
        val activity = Robolectric.buildActivity(RatingActivity::class.java).setup().get()
        val rv: RecyclerView = activity.findViewById(R.id.rv)
        val adapter = rv.adapter!!
        // The differ runs off the main thread and posts its result back.
        for (i in 0 until 100) {
            if (adapter.itemCount == 10) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(10, adapter.itemCount)
        fun drawable(name: String) = activity.resources.getIdentifier(name, "drawable", activity.packageName)
        for (i in 0 until 10) {
            // Binds each position into a fresh holder instead of relying on laid-out rows, so all
            // ten are checked whatever the screen height.
            val holder = adapter.createViewHolder(rv, adapter.getItemViewType(i))
            adapter.bindViewHolder(holder, i)
            // Row 0 expects user_pic_01, nick_name_01 and user_rating_01.
            val n = "%02d".format(i + 1)
            for ((id, name) in listOf(R.id.ava to "user_pic_$n", R.id.name to "nick_name_$n", R.id.score to "user_rating_$n")) {
                val image = holder.itemView.findViewById<ImageView>(id).drawable
                assertEquals(name, drawable(name), shadowOf(image).createdFromResId)
            }
        }

        activity.findViewById<ImageView>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }
}
