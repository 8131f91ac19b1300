/*
 * Robolectric tests of helper code: MyUtils.openMarket falling back to the web store page,
 * Network's status code and availability for each active network, and MyUtils background sound and
 * alarm volume driven by SettingsManager values.
 */
package com.alvilix.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import com.alvilix.androidenwt.Host
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun openMarketFallsBackToWebPageWithoutStoreApp() {
        // With checking on, Robolectric throws ActivityNotFoundException for an intent that
        // nothing resolves. Only the web intent gets a resolver, so openMarket must fall back to
        // it. Checking is turned off again at the end.
        shadowOf(app).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.x"))
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(web, browser)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MyUtils.openMarket(activity, "com.example.x")
        // The data must equal the https link exactly, package id included.
        assertEquals(web.data, shadowOf(activity).nextStartedActivity.data)
        shadowOf(app).checkActivities(false)
    }

    @Test
    fun networkTypeAndAvailability() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Builds a NetworkInfo whose detailed state has the same name as its state, with subtype
        // 0, marked available.
        fun net(type: Int, state: NetworkInfo.State) =
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name), type, 0, true, state)
        // The pairs are (getConnectivityStatus, isAvailable): Wi-Fi gives 1, mobile gives 2, and
        // any other network or none gives 0. A connecting mobile network still gives 2 but is
        // unavailable.
        val cases = listOf(
            net(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED) to (1 to true),
            net(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED) to (2 to true),
            net(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING) to (2 to false),
            net(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.CONNECTED) to (0 to false),
            null to (0 to false))
        for ((info, expected) in cases) {
            shadowOf(cm).setActiveNetworkInfo(info)
            assertEquals("${info?.type} ${info?.state}", expected, Network.getConnectivityStatus(app) to Network.isAvailable(app))
        }
    }

    @Test
    fun backgroundSoundPlaysChosenTrackAtStoredLevelAndAlarmVolume() {
        Host.setUpMedia()
        DecodedAssets(app)
        val sm = SettingsManager(app)
        // bgSound 3 must play decoded track 2, and soundLevel 50 must give volume 0.5.
        sm.bgSound = 3
        sm.soundLevel = 50
        val tracks = com.alvilix.androidenwt.soundFiles(app, "bg_tmp_track")
        MyUtils.setBackgroundSound(app, sm)
        // Reads BGMediaPlayerManager's private mediaPlayer field by reflection, so renaming that
        // field breaks this test.
        val field = BGMediaPlayerManager::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }
        val player = field.get(BGMediaPlayerManager.getInstance()) as MediaPlayer
        assertTrue(player.isPlaying)
        assertEquals(0.5f, shadowOf(player).leftVolume)
        assertArrayEquals(DecodedAssets.getBGSound(2), tracks.single())
        // bgSound 0 must stop the music and leave no player.
        sm.bgSound = 0
        MyUtils.setBackgroundSound(app, sm)
        assertNull(field.get(BGMediaPlayerManager.getInstance()))

        MyUtils.setVolume(app, 4)
        // setVolume must set the alarm stream, not the music stream.
        assertEquals(4, (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).getStreamVolume(AudioManager.STREAM_ALARM))
    }
}
