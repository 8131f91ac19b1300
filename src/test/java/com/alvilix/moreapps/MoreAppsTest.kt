/*
 * Robolectric tests that launch MoreApps with langCode "en" and check its catalogue list, footer,
 * store link, error-and-retry path and language menu. Each test calls start(), and tearDown
 * destroys the activity and stops StubServer, which serves the catalogue. The error test runs
 * start() before StubServer.start(), so its first load fails.
 */
package com.alvilix.moreapps

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvilix.androidenwt.Host
import com.alvilix.moreapps.events.RxBus
import com.alvilix.moreapps.events.RxEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import tr.xip.errorview.ErrorView

@RunWith(RobolectricTestRunner::class)
class MoreAppsTest {
    /**
     * This is lateinit, so a test that never calls start() makes tearDown throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActivityController<MoreApps>
    private val activity get() = controller.get()
    private val list get() = activity.findViewById<RecyclerView>(R.id.apps_rv)

    // Started with the intent WordsTrain sends after the age gate.
    private fun start() {
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent(context, MoreApps::class.java).setPackage(context.packageName).putExtra("langCode", "en")
        controller = Robolectric.buildActivity(MoreApps::class.java, intent).setup()
    }

    // Every text the list shows.
    private fun shown(): List<TextView> {
        Host.idle(100)
        val texts = ArrayList<TextView>()
        // The walk is pre-order and depth-first in child index order, so texts come out in adapter
        // order and then layout order, as the expected lists assume.
        fun walk(v: View) {
            if (v is TextView) texts.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(list)
        return texts
    }

    @After
    fun tearDown() {
        controller.destroy()
        // stop() does nothing when no server was started.
        StubServer.stop()
    }

    @Test
    fun showsGroupsAndFooterAndOpensTappedAppInStore() {
        StubServer.start()
        start()
        Host.waitFor { list.adapter?.itemCount == 3 }
        val views = shown()
        assertEquals(listOf("Word Games", "Words Train", "Letter Boat", "Numbers", "Number Bus", "Counting Farm", "Words Train"),
            views.map { it.text.toString() })
        assertEquals("Words Train", activity.findViewById<TextView>(R.id.footer_name).text.toString())
        val events = ArrayList<RxEvent.AppClickEvent>()
        // The subscription is disposed right after the click, so the test expects the
        // AppClickEvent to arrive during performClick.
        val sub = RxBus.listen(RxEvent.AppClickEvent::class.java).subscribe { events.add(it) }
        views.first { it.text == "Letter Boat" }.performClick()
        sub.dispose()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=com.example.letterboat"), store.data)
        assertEquals(listOf(RxEvent.AppClickEvent("Letter Boat")), events)
    }

    @Test
    fun failedDownloadShowsErrorAndRetryLoadsAgain() {
        start()
        val error = activity.findViewById<ErrorView>(R.id.errorView)
        // With no server running, the catalogue request must fail; the longer wait gives that
        // failure time to happen.
        Host.waitFor(20_000) { error.visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, list.visibility)
        StubServer.start()
        // ErrorView's child 1 is the Retry button, which is added after the message.
        error.getChildAt(1).performClick()
        Host.waitFor { list.adapter?.itemCount == 3 }
        // After a successful retry the error view is GONE, while during the error the list was
        // only INVISIBLE.
        assertEquals(View.GONE, error.visibility)
        assertEquals(View.VISIBLE, list.visibility)
    }

    @Test
    fun languageMenuReloadsCatalogueInChosenLanguage() {
        StubServer.start()
        start()
        Host.waitFor { list.adapter?.itemCount == 3 }
        val langItem = activity.menu.findItem(R.id.thisLang)
        assertEquals("English", langItem.title.toString())
        // The de item is passed in directly; a true result means the activity handled it.
        assertTrue(activity.onOptionsItemSelected(activity.menu.findItem(R.id.de)))
        // The reload ends later, so the test waits for the German header; "Words Train" is not
        // translated.
        Host.waitFor { shown().any { it.text == "Wortspiele" } }
        assertEquals(listOf("Wortspiele", "Words Train", "Buchstabenboot", "Zahlen", "Zahlenbus", "Zählbauernhof", "Words Train"),
            shown().map { it.text.toString() })
        assertEquals("Deutsch", langItem.title.toString())
        assertEquals("de", MoreApps.lang)
        activity.onSupportNavigateUp()
        assertTrue(activity.isFinishing)
    }
}
