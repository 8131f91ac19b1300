/*
 * parseJson turns a JSON array of objects into one model per object, in array order, and the
 * getters return the delays unchanged.
 */
package com.alvilix.models

import org.json.JSONArray
import org.json.JSONObject

/**
 * Interstitial delays in seconds, as served by the ad timing server. A missing or null value
 * stays null.
 */
class AdsTimeModel(
        private val failedDelay: Long?,
        private val firstAdDelay: Long?,
        private val adDelay: Long?
) {

    fun getInterstitialFailedDelay(): Long? = failedDelay

    fun getInterstitialFirstAdDelay(): Long? = firstAdDelay

    fun getInterstitialAdDelay(): Long? = adDelay

    companion object {
        /**
         * Reads [{"interstitialFailedDelay":30,"interstitialFirstAdDelay":60,"interstitialAdDelay":90}].
         */
        fun parseJson(json: String): List<AdsTimeModel> {
            val list = ArrayList<AdsTimeModel>()
            // Throws JSONException if the text is not a JSON array or an item is not an object. An
            // empty array gives an empty list.
            val array = JSONArray(json)
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                list.add(AdsTimeModel(
                        getLong(item, "interstitialFailedDelay"),
                        getLong(item, "interstitialFirstAdDelay"),
                        getLong(item, "interstitialAdDelay")))
            }
            return list
        }

        /**
         * isNull is true for a missing key and for an explicit null, so either gives null. A value
         * that can't be read as a number makes getLong throw.
         */
        private fun getLong(item: JSONObject, name: String): Long? =
                if (item.isNull(name)) null else item.getLong(name)
    }
}
