/*
 * Builds what a RecyclerView list of Player rows needs: a DiffUtil callback made from two
 * comparison lambdas, and an adapter delegate that inflates item_rate and sets three ImageViews
 * from the player's drawable ids on each bind.
 */
package com.dalnovex.app

import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegate

fun <T : Any> itemDiffer(sameItem: (T, T) -> Boolean, sameContents: (T, T) -> Boolean) =
    object : DiffUtil.ItemCallback<T>() {
        override fun areItemsTheSame(oldItem: T, newItem: T) = sameItem(oldItem, newItem)
        override fun areContentsTheSame(oldItem: T, newItem: T) = sameContents(oldItem, newItem)
    }

// One rating row: the player's avatar, name and score, each a drawable.
fun rateDelegate() = adapterDelegate<Player, Player>(R.layout.item_rate) {
    bind {
        findViewById<ImageView>(R.id.ava).setImageResource(item.ava)
        findViewById<ImageView>(R.id.name).setImageResource(item.name)
        findViewById<ImageView>(R.id.score).setImageResource(item.score)
    }
}
