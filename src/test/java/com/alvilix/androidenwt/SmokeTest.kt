package com.alvilix.androidenwt

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Before fun setUp() = Host.setUpMedia()

    @Test fun home() {
        val c = Robolectric.buildActivity(WordsTrain::class.java).setup()
        val a = c.get()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.start_button).visibility)
        Host.idle(1000)
        c.destroy()
    }
}
