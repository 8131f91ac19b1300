/*
 * StartExample boots the home screen under Robolectric with native graphics and writes what it
 * draws to a PNG file.
 */
package com.alvilix.androidenwt

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File

/**
 * The start, not a test: Robolectric creates the manifest's App and launches WordsTrain as Android
 * does, with the stubs/ server up; after a few seconds the screen is saved as
 * target/start-screen.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    @Test
    fun start() {
        StubServer.start()
        try {
            Host.setUpMedia()
            val activity = Robolectric.buildActivity(WordsTrain::class.java).setup().get()
            // Forty rounds of a 25 ms sleep and 100 ms of idle give background work one second of
            // real time and the main looper four seconds.
            repeat(40) {
                Thread.sleep(25)
                Host.idle(100)
            }
            val screen = activity.window.decorView
            // NATIVE graphics mode lets draw render real pixels into this ARGB bitmap, which is
            // the size of the window's decor view.
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved target/start-screen.png")
        } finally {
            // The stub server is stopped even if the launch or the file write fails.
            StubServer.stop()
        }
    }
}
