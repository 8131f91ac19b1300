/*
 * Classifies the active connection as Wi-Fi, mobile or none, and offers a dialog that opens the
 * system settings. getConnectivityStatus stores the ConnectivityManager in the shared cm field.
 * isAvailable reads cm only after calling getConnectivityStatus, so that order must be kept.
 */
package com.alvilix.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings

import androidx.appcompat.app.AlertDialog

object Network {

    var TYPE_WIFI = 1
    var TYPE_MOBILE = 2
    var TYPE_NOT_CONNECTED = 0
    var cm: ConnectivityManager? = null

    /**
     * Returns this object's own codes 1, 2 or 0, not ConnectivityManager's. Any other active type,
     * such as Ethernet, also yields TYPE_NOT_CONNECTED.
     */
    fun getConnectivityStatus(context: Context): Int {
        cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm!!.activeNetworkInfo
        if (activeNetwork != null) {
            if (activeNetwork.type == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI

            if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE
        }
        return TYPE_NOT_CONNECTED

    }

    /**
     * A Wi-Fi or mobile network counts only if it is in state CONNECTED and also reports
     * isConnected.
     */
    fun isAvailable(context: Context): Boolean {

        val conn = getConnectivityStatus(context)

        if (conn == Network.TYPE_WIFI) {
            return cm!!.activeNetworkInfo.state == NetworkInfo.State.CONNECTED && cm!!.activeNetworkInfo.isConnected
        }

        if (conn == Network.TYPE_MOBILE)
            return cm!!.activeNetworkInfo.state == NetworkInfo.State.CONNECTED && cm!!.activeNetworkInfo.isConnected

        return false
    }


    /**
     * The positive button opens the general settings screen, not a network-specific one.
     */
    fun showNetworkSettingsAlert(c: Context) {

        val builder = AlertDialog.Builder(c)
        builder.setTitle("Network settings")
        builder.setMessage("Internet is Disabled. Please Enable")
        builder.setPositiveButton("Settings") { _, _ ->
            c.startActivity(Intent(Settings.ACTION_SETTINGS))
        }

        // on pressing cancel button
        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
        builder.show()

    }
}
