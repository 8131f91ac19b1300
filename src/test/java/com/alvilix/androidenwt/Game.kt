package com.alvilix.androidenwt

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.alvilix.models.DabaModel
import com.alvilix.models.LetterModel
import com.alvilix.utils.DD
import com.alvilix.utils.MyUtils
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

// Drives the game screen as a child would: opened from the home screen, letters dragged onto wagons.
object Game {
    lateinit var home: ActivityController<WordsTrain>

    // Opens the home screen, waits for its decoding, starts WordsTrainPlay as its start button
    // does, and waits for the train to arrive.
    fun start(): ActivityController<WordsTrainPlay> {
        home = Robolectric.buildActivity(WordsTrain::class.java).setup()
        Host.waitFor { runCatching { DD.getObjectImage(9) }.isSuccess }
        val intent = Intent(home.get(), WordsTrainPlay::class.java).putExtra("langCode", "en")
        val play = Robolectric.buildActivity(WordsTrainPlay::class.java, intent).setup()
        arrive()
        return play
    }

    fun arrive() = Host.idle(6_000)

    fun finish(play: ActivityController<WordsTrainPlay>) {
        play.pause().stop().destroy()
        home.pause().stop().destroy()
    }

    fun letters(a: WordsTrainPlay): List<AppCompatButton> = (1..WordsTrainPlay.totalBoxes)
        .map { a.findViewById(MyUtils.getResID("letter$it", "id", a)) }

    fun wagons(a: WordsTrainPlay): List<View> = (1..WordsTrainPlay.totalBoxes)
        .map { a.findViewById(MyUtils.getResID("train_dabba$it", "id", a)) }

    fun word(a: WordsTrainPlay) = wagons(a).map { (it.tag as DabaModel).letter }.joinToString("")

    // The letter that belongs in wagon i
    fun letterFor(a: WordsTrainPlay, i: Int) = letters(a).first { (it.tag as LetterModel).index == i }

    fun drag(letter: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        val x0 = letter.x
        val y0 = letter.y
        letter.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        letter.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x - x0, y - y0, 0))
        Host.idle(20)
        letter.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x - x0, y - y0, 0))
        Host.idle(1_000)
    }

    fun drop(a: WordsTrainPlay, letter: View, wagon: View) {
        val train = a.findViewById<ConstraintLayout>(R.id.train_container)
        drag(letter, train.left + wagon.x, train.top + wagon.y)
    }

    fun solve(a: WordsTrainPlay) = wagons(a).forEachIndexed { i, wagon -> drop(a, letterFor(a, i), wagon) }

}
