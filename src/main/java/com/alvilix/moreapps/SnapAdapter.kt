/*
 * Maps adapter positions onto a list of Snaps and an optional footer app: positions below
 * snaps.size are group rows, and the one after is the footer. Each group row is rebuilt on bind by
 * inflating one TextView per app. Tapping an app opens its store page and publishes an
 * AppClickEvent on the more-apps RxBus. Callers fill the adapter with clearAdapter, addSnap and
 * setFooter, then notify it.
 */
package com.alvilix.moreapps

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvilix.moreapps.events.RxBus
import com.alvilix.moreapps.events.RxEvent
import com.alvilix.moreapps.models.Apps
import com.alvilix.utils.MyUtils

/**
 * A row per Snap (its title and its apps), then one footer row for this app once setFooter is
 * called. Changes show after notifyDataSetChanged.
 */
class SnapAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val snaps = ArrayList<Snap>()
    private var footer: Apps? = null

    companion object {
        private const val TYPE_SNAP = 0
        private const val TYPE_FOOTER = 1
    }

    fun clearAdapter() {
        // Also drops the footer, so the count falls to zero until new data is added.
        snaps.clear()
        footer = null
    }

    fun addSnap(snap: Snap) {
        snaps.add(snap)
    }

    fun setFooter(app: Apps) {
        footer = app
    }

    /**
     * Example: 3 snaps and a footer give 4 rows; without a footer, 3.
     */
    override fun getItemCount(): Int = snaps.size + if (footer == null) 0 else 1

    /**
     * With 3 snaps, position 3 is the footer, and no snap row can reach it.
     */
    override fun getItemViewType(position: Int): Int = if (position < snaps.size) TYPE_SNAP else TYPE_FOOTER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_SNAP) {
            SnapHolder(inflater.inflate(R.layout.moreapps_snap, parent, false))
        } else {
            FooterHolder(inflater.inflate(R.layout.moreapps_footer, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SnapHolder) {
            val snap = snaps[position]
            holder.title.text = snap.groupName
            holder.title.gravity = snap.gravity
            // A recycled row still holds the previous group's app views, so they are removed
            // before this group's are added.
            holder.apps.removeAllViews()
            val inflater = LayoutInflater.from(holder.itemView.context)
            for (app in snap.apps) {
                // With attachToRoot false, inflate returns the new view itself, which the cast
                // needs; addView below attaches it.
                val item = inflater.inflate(R.layout.moreapps_app, holder.apps, false) as TextView
                item.text = app.name
                // Opens the app's store page and tells the listeners which app was tapped.
                item.setOnClickListener {
                    MyUtils.openMarket(it.context, app.storeID)
                    RxBus.publish(RxEvent.AppClickEvent(app.name))
                }
                holder.apps.addView(item)
            }
        } else if (holder is FooterHolder) {
            // A footer row exists only while footer is non-null, per getItemCount.
            holder.name.text = footer!!.name
        }
    }

    class SnapHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.snap_title)
        val apps: LinearLayout = view.findViewById(R.id.snap_apps)
    }

    class FooterHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.footer_name)
    }
}
