/*
 * Parses the catalogue JSON into one MoreAppsController per group, each holding its parsed Apps.
 */
package com.alvilix.moreapps.models

import org.json.JSONArray

/**
 * A group of the catalogue and its apps.
 */
class MoreAppsController(val groupName: String, val apps: List<Apps>) {

    companion object {
        /**
         * Reads [{"groupName":"...","apps":[{"name":"...","storeID":"..."}]}], keeping the order of
         * the groups and of their apps.
         */
        fun parseJson(json: String): List<MoreAppsController> {
            val list = ArrayList<MoreAppsController>()
            val groups = JSONArray(json)
            for (i in 0 until groups.length()) {
                val group = groups.getJSONObject(i)
                // A missing apps, groupName, storeID or name key throws JSONException, so one bad
                // entry fails the whole parse.
                val appsJson = group.getJSONArray("apps")
                val apps = ArrayList<Apps>()
                for (j in 0 until appsJson.length()) {
                    val app = appsJson.getJSONObject(j)
                    // The Apps constructor takes storeID first, then name.
                    apps.add(Apps(app.getString("storeID"), app.getString("name")))
                }
                list.add(MoreAppsController(group.getString("groupName"), apps))
            }
            return list
        }
    }
}
