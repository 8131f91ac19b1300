/*
 * Robolectric tests of the home screen, WordsTrain: its first view, the ad timing fetched from the
 * stub server, the train's departure into the game and its return, and leaving with back. A stub
 * server is started before each test and stopped after it. Tests that depend on background
 * decoding or downloads poll with Host.waitFor before acting.
 */
package com.alvilix.androidenwt

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.alvilix.utils.AdTimer
import com.alvilix.utils.DecodedAssets
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before fun setUp() {
        Host.setUpMedia()
        StubServer.start()
    }

    @After fun tearDown() = StubServer.stop()

    private val buttons = listOf(R.id.start_button, R.id.more_apps)

    @Test fun appStartShowsHomeDecodesAssetsAndSetsFontAndLocale() {
        val play = Game.start()
        val home = Game.home.get()
        listOf(R.id.title_container, R.id.cloud, R.id.cloud2, R.id.train_engine, R.id.start_button, R.id.more_apps)
            .forEach { assertEquals(View.VISIBLE, home.findViewById<View>(it).visibility) }
        // The resources are set to English, matching the langCode passed to the game below.
        assertEquals("en", home.resources.configuration.locales[0].language)
        // Calligraphy's default font reaches the game screen's views through ViewPump
        assertNotEquals(Typeface.DEFAULT, play.get().findViewById<AppCompatButton>(R.id.level_button).typeface)
        Game.finish(play)
    }

    @Test fun adTimingIsDownloadedOnlyWithANetwork() {
        val home = Robolectric.buildActivity(WordsTrain::class.java).setup()
        // The timing arrives on a background thread, so the test polls for it; online, the
        // initial, fail and secondary times are 45, 20 and 75.
        Host.waitFor { AdTimer(home.get()).initialTime == 45L }
        assertEquals(20L, AdTimer(home.get()).failTime)
        assertEquals(75L, AdTimer(home.get()).secondaryTime)
        home.destroy()

        // Stored timing is cleared so that the offline run cannot pass on values left by the
        // online run.
        RuntimeEnvironment.getApplication().getSharedPreferences("AWT-AdTimer", Context.MODE_PRIVATE).edit().clear().commit()
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(null)
        val offline = Robolectric.buildActivity(WordsTrain::class.java).setup()
        Host.idle(2_000)
        // Without a network the initial time stays at 60.
        assertEquals(60L, AdTimer(offline.get()).initialTime)
        offline.destroy()
    }

    @Test fun startDepartsOpensGameAndArrivesAgainOnReturn() {
        val controller = Robolectric.buildActivity(WordsTrain::class.java).setup()
        val home = controller.get()
        // The start button is pressed only after the train sound has been decoded.
        Host.waitFor { runCatching { DecodedAssets.getTrainSound(1) }.isSuccess }
        home.findViewById<View>(R.id.start_button).performClick()
        assertFalse(home.findViewById<View>(R.id.start_button).isEnabled)
        // Nothing is started at the click; the game opens only after the train's departure, within
        // 5.5 seconds.
        assertNull(shadowOf(home).nextStartedActivityForResult)
        Host.idle(5_500)
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(WordsTrainPlay::class.java.name, started.intent.component!!.className)
        assertEquals("en", started.intent.getStringExtra("langCode"))

        // A cancelled result keeps both buttons disabled; only RESULT_OK brings the train back,
        // re-enables them and shows the title fully.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        Host.idle(6_000)
        assertFalse(buttons.any { home.findViewById<View>(it).isEnabled })
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null)
        Host.idle(6_000)
        assertTrue(buttons.all { home.findViewById<View>(it).isEnabled })
        assertEquals(1f, home.findViewById<View>(R.id.title_container).alpha)
        controller.destroy()
    }

    @Test fun backTwiceWithinASecondLeavesButNotWhileTheTrainMoves() {
        val controller = Robolectric.buildActivity(WordsTrain::class.java).setup()
        val home = controller.get()
        // The first back only shows the exit toast; a second one within a second finishes.
        home.onBackPressed()
        assertEquals(home.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
        controller.destroy()

        val moving = Robolectric.buildActivity(WordsTrain::class.java).setup()
        Host.waitFor { runCatching { DecodedAssets.getTrainSound(1) }.isSuccess }
        // Earlier toasts are cleared so that the null check sees only what the two backs do.
        ShadowToast.reset()
        moving.get().findViewById<View>(R.id.start_button).performClick()
        // While the train departs, both backs are ignored: no toast and no finish.
        moving.get().onBackPressed()
        moving.get().onBackPressed()
        assertNull(ShadowToast.getLatestToast())
        assertFalse(moving.get().isFinishing)
        moving.destroy()
    }
}
