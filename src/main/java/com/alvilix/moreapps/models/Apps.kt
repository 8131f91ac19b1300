package com.alvilix.moreapps.models

/**
 * One app of the catalogue: its store ID (package name) and the name the list shows.
 */
data class Apps(val storeID: String, val name: String)
