package com.alvilix.moreapps

import com.alvilix.moreapps.models.Apps

/**
 * One row of the list: a group title, aligned by gravity, and the group's apps.
 */
class Snap(val gravity: Int, val groupName: String, val apps: List<Apps>)
