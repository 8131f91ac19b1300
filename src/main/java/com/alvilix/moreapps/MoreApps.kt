/*
 * An activity that downloads a grouped list of apps for one language and shows each non-empty
 * group as a snap row in a RecyclerView, with the calling app as the footer. onCreate stores the
 * package and language from the launching intent in companion fields and calls getApps, which
 * fills the language into a URL format and fetches it. On success the JSON is parsed into groups
 * and doAction rebuilds the shared adapter; on failure the error view replaces the list. The retry
 * button and the language menu both call getApps again.
 */
package com.alvilix.moreapps

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvilix.moreapps.models.Apps
import com.alvilix.moreapps.models.MoreAppsController
import com.alvilix.moreapps.utils.MyHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams
import cz.msebera.android.httpclient.Header
import tr.xip.errorview.ErrorView

class MoreApps : AppCompatActivity() {
    private var controller: List<MoreAppsController> = ArrayList()
    /**
     * Holds the last app whose storeID matched appPackage. Being lateinit, it keeps its value
     * between loads, so a later list without a match still gets the earlier footer.
     */
    lateinit var thisApp: Apps
    /**
     * Set in onCreateOptionsMenu; menuSelected reads it, which works because items can only be
     * chosen once the menu exists.
     */
    lateinit var menu: Menu
    /**
     * One adapter serves every load; doAction clears it before refilling.
     */
    var snapAdapter: SnapAdapter = SnapAdapter()

    companion object {
        // Companion fields are shared by all instances and set in onCreate before getApps reads
        // them.
        lateinit var appPackage: String
        lateinit var lang: String
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_apps)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = getString(R.string.more_apps)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Without a package on the intent, onCreate throws, so the activity cannot start.
        if (intent.`package` == null) {
            throw Exception("Package not defined to used for More Apps feature.")
        } else {
            appPackage = intent.`package`!!
        }

        lang = if (intent.getStringExtra("langCode") == null) {
            "en"
        } else {
            intent.getStringExtra("langCode")!!
        }

        getApps()
        findViewById<ErrorView>(R.id.errorView).setRetryListener { getApps() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_more_apps, menu)
        this.menu = menu
        // lang is used as a string resource name here, so it must match one, such as en or de.
        menu.findItem(R.id.thisLang).title = getString(getResID(lang, "string", this))
        return true
    }

    /**
     * code names a string resource whose text becomes the new lang sent in the URL, while title
     * only relabels the menu item. For example, the de item passes R.string.german as code.
     */
    fun menuSelected(menu: Menu, code: Int, title: Int) {
        menu.findItem(R.id.thisLang).setTitle(title)
        lang = getString(code)
        getApps()
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in this package.
     */
    fun getResID(rawName: String, type: String, context: Context): Int {
        val resources: Resources = context.resources
        return resources.getIdentifier(
                rawName,
                type,
                context.packageName
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The language item only opens its submenu, so it is consumed without a reload.
            R.id.thisLang -> true
            R.id.en -> {
                menuSelected(menu, R.string.english, R.string.en)
                true
            }
            R.id.ar -> {
                menuSelected(menu, R.string.arabic, R.string.ar)
                true
            }
            R.id.de -> {
                menuSelected(menu, R.string.german, R.string.de)
                true
            }
            R.id.it -> {
                menuSelected(menu, R.string.italian, R.string.it)
                true
            }
            R.id.es -> {
                menuSelected(menu, R.string.spanish, R.string.es)
                true
            }
            R.id.fr -> {
                menuSelected(menu, R.string.french, R.string.fr)
                true
            }
            R.id.zh -> {
                menuSelected(menu, R.string.chinese, R.string.cn)
                true
            }
            R.id.ja -> {
                menuSelected(menu, R.string.japanese, R.string.jp)
                true
            }
            R.id.ru -> {
                menuSelected(menu, R.string.russian, R.string.ru)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The toolbar's up arrow acts the same as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun getApps() {
        val params = RequestParams()
        // The url resource is a format string with the language code put in its placeholder.
        val url = String.format(resources.getString(R.string.url), lang)
        MyHttpClient.get(this, url, params, object : AsyncHttpResponseHandler() {
            // Hides any earlier error and shows the list before each request, including retries.
            override fun onStart() {
                if (findViewById<ErrorView>(R.id.errorView).visibility == View.VISIBLE) {
                    findViewById<ErrorView>(R.id.errorView).visibility = View.GONE
                }
                findViewById<RecyclerView>(R.id.apps_rv).visibility = View.VISIBLE
                // called before request is started
                super.onStart()
            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?) {
                try {
                    // A null body, a parse failure or a list without this app shows the error
                    // view, as a failed download does, so retry can load the list again.
                    val json = String(responseBody!!, Charsets.UTF_8)
                    controller = MoreAppsController.parseJson(json)
                    doAction(controller)
                } catch (e: Exception) {
                    e.printStackTrace()
                    findViewById<ErrorView>(R.id.errorView).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.apps_rv).visibility = View.INVISIBLE
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                Log.e("Response", responseBody.toString() + " " + error)
                findViewById<ErrorView>(R.id.errorView).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.apps_rv).visibility = View.INVISIBLE
            }
        })
    }

    /**
     * Rebuilds the list in group order and then adds the footer, followed by one
     * notifyDataSetChanged. A null list makes iterator!! throw, and onSuccess catches that.
     */
    fun doAction(controllers: List<MoreAppsController>?) {
        snapAdapter.clearAdapter()
        setupAdapter()
        val iterator = controllers?.listIterator()
        while (iterator!!.hasNext()) {
            addToAdapter(iterator.next())
        }
        snapAdapter.setFooter(thisApp)
        snapAdapter.notifyDataSetChanged()
    }

    fun setupAdapter() {
        // Runs on every load, so the adapter is attached again and the layout manager replaced
        // each time.
        findViewById<RecyclerView>(R.id.apps_rv).adapter = snapAdapter
        findViewById<RecyclerView>(R.id.apps_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.apps_rv).setHasFixedSize(true)
    }

    fun addToAdapter(controller: MoreAppsController) {
        // Empty groups add no row and are not searched for this app.
        if (controller.apps.isNotEmpty()) {
            getThisApp(controller.apps)
            val snap = Snap(Gravity.START, controller.groupName, controller.apps)
            snapAdapter.addSnap(snap)
        }
    }

    /**
     * Every entry is checked, so when several match, the last one wins.
     */
    fun getThisApp(list: List<Apps>) {
        for (apps in list) {
            if (apps.storeID == appPackage) {
                thisApp = apps
            }
        }
    }
}
