/*
 * Shows a fixed leaderboard of ten players in a RecyclerView. The adapter is built once as a
 * field. In onCreate the list gets a vertical LinearLayoutManager and this adapter. setItems then
 * passes in the hard-coded rows, each made only of image resource ids.
 */
package com.dalnovex.app

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter

class RatingActivity: AppCompatActivity() {

    /**
     * The two lambdas compare players by name resource id and by full data-class equality;
     * AsyncListDiffer works out the differences off the main thread.
     */
    private val adapter = AsyncListDifferDelegationAdapter(itemDiffer({ a: Player, b: Player -> a.name == b.name })
        { a: Player, b: Player -> a == b }
        , rateDelegate())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_rating)

        findViewById<ImageButton>(R.id.back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Back only finishes, returning to whatever screen started this one.
                finish()
            }
        })
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter

        // Each Player holds drawables, not text: picture, nickname image and rating image; every
        // name id differs, so comparing by name keeps the ten rows distinct.
        val list = listOf(
            Player(R.drawable.user_pic_01,R.drawable.nick_name_01, R.drawable.user_rating_01),
            Player(R.drawable.user_pic_02,R.drawable.nick_name_02, R.drawable.user_rating_02),
            Player(R.drawable.user_pic_03,R.drawable.nick_name_03, R.drawable.user_rating_03),
            Player(R.drawable.user_pic_04,R.drawable.nick_name_04, R.drawable.user_rating_04),
            Player(R.drawable.user_pic_05,R.drawable.nick_name_05, R.drawable.user_rating_05),
            Player(R.drawable.user_pic_06,R.drawable.nick_name_06, R.drawable.user_rating_06),
            Player(R.drawable.user_pic_07,R.drawable.nick_name_07, R.drawable.user_rating_07),
            Player(R.drawable.user_pic_08,R.drawable.nick_name_08, R.drawable.user_rating_08),
            Player(R.drawable.user_pic_09,R.drawable.nick_name_09, R.drawable.user_rating_09),
            Player(R.drawable.user_pic_10,R.drawable.nick_name_10, R.drawable.user_rating_10),
        )
        adapter.setItems(list)
    }
}
