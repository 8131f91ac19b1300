/*
 * Forwards GET requests to one AsyncHttpClient, built when the object is first used. Results come
 * back through the handler that the caller passes.
 */
package com.alvilix.moreapps.utils

import android.content.Context
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams

/**
 * One shared AsyncHttpClient for every download.
 */
object MyHttpClient {
    private val client = AsyncHttpClient()

    fun get(context: Context, url: String, params: RequestParams, handler: AsyncHttpResponseHandler) {
        client.get(context, url, params, handler)
    }
}
