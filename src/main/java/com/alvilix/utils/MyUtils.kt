/*
 * Static helpers used across the app: resource ids looked up by name, sound control driven by a
 * SettingsManager, random numbers, store links, a purchase prompt, banner fades and view positions
 * on screen. Every member lives in the companion object, so callers use MyUtils.name without an
 * instance. setBackgroundSound reads the SettingsManager once per call, so a changed setting takes
 * effect only when it is called again.
 */
package com.alvilix.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.media.AudioManager
import android.net.Uri
import android.view.View

import com.alvilix.androidenwt.InApp
import com.alvilix.androidenwt.R

import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat

class MyUtils {
    companion object {
        fun getRawID(rawName: String, context: Context): Int {
            return context.resources.getIdentifier(rawName, "raw", context.packageName)
        }

        fun getResID(rawName: String, type: String, context: Context): Int {
            return context.resources.getIdentifier(rawName, type, context.packageName)
        }

        /**
         * vol must be non-null, because the !! throws NullPointerException otherwise. The level is
         * applied to the alarm stream, not the music stream.
         */
        fun setVolume(context: Context?, vol: Int?) {
            VolumeControl.getInstance(context).setVolumeLevel(
                AudioManager.STREAM_ALARM,
                vol!!
            )
        }

        /**
         * A bgSound of 0 means no background sound and stops playback. soundLevel is treated as a
         * percentage: 50 becomes volume 0.5f, and the default 5 becomes 0.05f. Any exception,
         * including one from a null context, is caught and printed.
         */
        fun setBackgroundSound(context: Context?, sm: SettingsManager) {
            try {
                if (sm.bgSound == 0) {
                    BGMediaPlayerManager.getInstance().stop()
                    return
                }
                // DecodedAssets.getBGSound takes a zero-based index, so bgSound 1 selects entry 0.
                BGMediaPlayerManager.getInstance().play(context!!, DecodedAssets.getBGSound(sm.bgSound - 1))
                BGMediaPlayerManager.getInstance().setVolume((sm.soundLevel * 0.01).toFloat())
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }


        /**
         * Math.random() lies in [0, 1). For start 0 and end 10 the product lies in [0, 10), and
         * toInt gives 0 to 9, so end itself is never returned.
         */
        fun getRandom(start: Int, end: Int): Int {
            return (Math.random() * (end - start) + start).toInt()
        }

        fun getRandomFloat(start: Float, end: Float): Float {
            return (Math.random() * (end - start) + start).toFloat()
        }

        /**
         * Tries the store app's market: URI first. If no activity handles it, it falls back to the
         * web page for the same id. A null appID throws before either intent is built.
         */
        fun openMarket(context: Context, appID: String?) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${appID!!}")))
            } catch (anfe: ActivityNotFoundException) {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=${appID!!}")
                    )
                )
            }

        }

        fun inAppAlert(context: Context) {

            context.alert(
                Appcompat,
                context.getString(R.string.inapp_message),
                context.getString(R.string.inapp_title)
            ) {
                // The dialog is not cancelable, so it closes only through Buy, which opens the
                // InApp screen, or through Cancel.
                isCancelable = false
                ctx.setTheme(com.alvilix.moreapps.R.style.AlertDialogTheme)
                positiveButton(context.getString(R.string.buy)) {
                    val i = Intent(context, InApp::class.java)
                    context.startActivity(i)
                }
                negativeButton(context.getString(R.string.cancel)) { }
            }.show()

        }


        fun showBanner(v1: View) {

            val showBanner = ObjectAnimator.ofFloat(v1, "Alpha", 0F, 1F)
            showBanner.duration = 500
            showBanner.start()
            // Alpha starts at 0, so making the view visible right after start shows it fading in
            // rather than appearing at once.
            v1.visibility = View.VISIBLE
        }


        fun hideBanner(v1: View) {

            val hideBanner = ObjectAnimator.ofFloat(v1, "Alpha", 1F, 0F)
            hideBanner.duration = 500
            // The view is hidden once it has faded out, so the fade is seen.
            hideBanner.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    v1.visibility = View.INVISIBLE
                }
            })
            hideBanner.start()

        }

        /**
         * Returns the left edge of the view's visible part in global coordinates, so a view
         * clipped on the left reports the clipped edge.
         */
        fun getX(view: View): Float {
            val location = Rect()
            view.getGlobalVisibleRect(location)
            return location.left.toFloat()
        }

        fun getY(view: View): Float {
            val location = Rect()
            view.getGlobalVisibleRect(location)
            return location.top.toFloat()
        }
    }
}
