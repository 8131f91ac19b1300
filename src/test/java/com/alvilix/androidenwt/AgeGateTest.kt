/*
 * Checks the home screen's more-apps age gate. The dialog takes a birth year, closes as soon as
 * the year is typed, and starts MoreApps only for ages 13 to 100. Cancel closes the dialog without
 * starting anything. The stub server runs during the test and stops in tearDown.
 */
package com.alvilix.androidenwt

import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.alvilix.moreapps.MoreApps
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AgeGateTest {
    @After
    fun tearDown() = StubServer.stop()

    @Test
    fun moreAppsButtonOpensMoreAppsOnlyForAges13To100() {
        StubServer.start()
        Host.setUpMedia()
        val controller = Robolectric.buildActivity(WordsTrain::class.java).setup()
        val activity = controller.get()
        fun gate(): Dialog {
            activity.findViewById<View>(R.id.more_apps).performClick()
            return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
        }
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // Birth years are this year minus the age, so 13 and 100 are the inclusive bounds, and 12
        // and 101 fall just outside.
        for ((age, opens) in listOf(13 to true, 100 to true, 12 to false, 101 to false)) {
            val dialog = gate()
            dialog.findViewById<EditText>(R.id.pinGroup).setText("${year - age}")
            assertFalse(dialog.isShowing)
            val next = shadowOf(activity).nextStartedActivity
            if (opens) {
                assertEquals(MoreApps::class.java.name, next.component!!.className)
                // The intent targets this app's package and passes the language code en.
                assertEquals(activity.packageName, next.`package`)
                assertEquals("en", next.getStringExtra("langCode"))
            } else {
                assertNull("age $age", next)
            }
        }
        val dialog = gate()
        dialog.findViewById<View>(R.id.captcha_cancel).performClick()
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)
        controller.destroy()
    }
}
