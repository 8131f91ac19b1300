/*
 * Robolectric tests of the unlock dialog, its parent gate before a purchase, and the InApp
 * purchase screen. Every event posted on RxBus is collected into events from the moment the test
 * instance is created. The tests read the unlock, in-app start and purchase events from that list.
 * tearDown disposes the subscription and calls BillingClient.setTestPurchases with no products.
 * open shows the dialog on the game screen and returns Robolectric's latest dialog after a short
 * idle.
 */
package com.alvilix.dialogs

import android.app.Dialog
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.alvilix.androidenwt.Game
import com.alvilix.androidenwt.Host
import com.alvilix.androidenwt.InApp
import com.alvilix.androidenwt.R
import com.alvilix.androidenwt.WordsTrain
import com.alvilix.androidenwt.WordsTrainPlay
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent
import com.alvilix.utils.CoinsManager
import com.alvilix.utils.LevelManager
import com.android.billingclient.api.BillingClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class InAppDialogTest {
    private val events = mutableListOf<Any>()
    /**
     * Subscribed as the test object is built, before any test code runs, so events posted during
     * Game.start are caught too.
     */
    private val sub = RxBus.listen(Any::class.java).subscribe { events += it }

    @Before fun setUp() = Host.setUpMedia()

    @After fun tearDown() {
        sub.dispose()
        BillingClient.setTestPurchases()
    }

    private fun open(a: WordsTrainPlay): Dialog {
        InAppDialog.show(a)
        Host.idle(10)
        return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    }

    @Test fun unlocksLevel4For5000ThenLevel5For7500AndShowsTheNewTotal() {
        val play = Game.start()
        val a = play.get()
        val coins = CoinsManager(a)
        // 12,500 coins pay for level 4 at 5,000 and level 5 at 7,500: 12,500 goes to 7,500 and
        // then to 0.
        coins.coins = 12500
        val d = open(a)
        for ((id, left) in listOf(R.id.level4_unlock_button to 7500, R.id.level5_unlock_button to 0)) {
            val button = d.findViewById<Button>(id)
            button.performClick()
            assertEquals(left, coins.coins)
            assertFalse(button.isEnabled)
            // Both the dialog's coin line and the game's coins button show the new total.
            assertEquals(a.getString(R.string.collected_coins, left), d.findViewById<TextView>(R.id.coin_info).text.toString())
            assertEquals("$left", a.findViewById<Button>(R.id.coins_button).text.toString())
        }
        assertEquals(a.getString(R.string.successful_unlock, a.getString(R.string.level5)), ShadowToast.getTextOfLatestToast())
        assertTrue(LevelManager(a).level4 && LevelManager(a).level5)
        // Each unlock posts one event, in order.
        assertEquals(listOf(4, 5), events.filterIsInstance<RxEvent.LevelUnlockedEvent>().map { it.level })
        d.findViewById<Button>(com.galvivia.captchadialog.R.id.cancel_button).performClick()
        val again = open(a) // opened again, the owned levels cannot be bought twice
        for (id in listOf(R.id.level4_unlock_button, R.id.level5_unlock_button)) {
            assertFalse(again.findViewById<Button>(id).isEnabled)
            assertEquals(a.getString(R.string.unlocked), again.findViewById<Button>(id).text.toString())
        }
        Game.finish(play)
    }

    @Test fun tooFewCoinsOrLevel4MissingOnlyWarns() {
        val play = Game.start()
        val a = play.get()
        val coins = CoinsManager(a)
        val levels = LevelManager(a)
        val d = open(a)
        fun tryUnlock(id: Int, have: Int, warning: String) {
            coins.coins = have
            d.findViewById<Button>(id).performClick()
            assertEquals(warning, ShadowToast.getTextOfLatestToast())
            assertEquals(have, coins.coins)
            assertTrue(d.findViewById<Button>(id).isEnabled)
        }
        // 4,999 is one short of level 4's price; the coins stay and the button stays enabled.
        tryUnlock(R.id.level4_unlock_button, 4999, a.getString(R.string.low_coin_warning, a.getString(R.string.level4)))
        // Level 5 needs level 4 owned first, so even 9,000 coins only give the level warning.
        tryUnlock(R.id.level5_unlock_button, 9000, a.getString(R.string.level_warning))
        levels.setLevel4(true)
        // With level 4 owned, 7,499 is one short of level 5's price.
        tryUnlock(R.id.level5_unlock_button, 7499, a.getString(R.string.low_coin_warning, a.getString(R.string.level5)))
        assertFalse(levels.level5)
        assertTrue(events.none { it is RxEvent.LevelUnlockedEvent })
        Game.finish(play)
    }

    @Test fun buyPassesTheAgeGateThenInAppEndsUnpaid() {
        val play = Game.start()
        val a = play.get()
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // A birth year is typed for an 8-year-old and then for a 30-year-old; only one in-app
        // start event follows, and it carries true.
        for (age in listOf(8, 30)) {
            val d = open(a)
            d.findViewById<Button>(R.id.buy_button).performClick()
            Host.idle(10)
            assertFalse(d.isShowing)
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.pinGroup).setText("${year - age}")
        }
        assertEquals(listOf(RxEvent.StartInAppEvent(true)), events.filterIsInstance<RxEvent.StartInAppEvent>())
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(InApp::class.java.name, intent.component!!.className)
        // Only one InApp screen was started across both attempts.
        assertNull(shadowOf(a).nextStartedActivity)
        val inApp = Robolectric.buildActivity(InApp::class.java, intent).setup()
        Host.idle(100)
        // With nothing owned, opening InApp posts no purchase event and starts nothing.
        assertTrue(events.none { it is RxEvent.AppPurchaseEvent })
        assertNull(shadowOf(inApp.get()).nextStartedActivity)
        inApp.destroy()
        Game.finish(play)
    }

    @Test fun ownedPurchasePublishesEventRestartsHomeAndThanks() {
        // The product is set as already owned before InApp opens.
        BillingClient.setTestPurchases("com.alvilix.androidenwt.producta")
        val inApp = Robolectric.buildActivity(InApp::class.java).setup()
        Host.idle(100)
        assertEquals(1, events.count { it is RxEvent.AppPurchaseEvent })
        val next = shadowOf(inApp.get()).nextStartedActivity
        assertEquals(WordsTrain::class.java.name, next.component!!.className)
        // WordsTrain is restarted in a fresh task that clears the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Congrats"))
        inApp.destroy()
    }
}
