/*
 * Draws a collapsible section: a header with label, count and arrow above a RecyclerView inflated
 * from view_timeline_section. The label comes from the android:text attribute in XML. setAdapter
 * installs the list's adapter and writes its item count into the header. Clicking the header
 * toggles the list's visibility, and the collapsed state is read back from that visibility rather
 * than stored.
 */
package com.dorvira.murge.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts

class TimelineSection : RelativeLayout {


    /**
     * Only XML-inflation constructors exist. This one passes defStyleAttr 0.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        LayoutInflater.from(context).inflate(R.layout.view_timeline_section, this, true)

        MurgeFonts.setStyle(findViewById<TextView>(R.id.label)!!, MurgeFonts.Style.BOLD)
        MurgeFonts.setStyle(findViewById<TextView>(R.id.count)!!, MurgeFonts.Style.BOLD)
        // With nested scrolling off, the list does not scroll on its own inside a scrolling
        // parent.
        findViewById<RecyclerView>(R.id.list)!!.isNestedScrollingEnabled = false
        (findViewById(R.id.list) as RecyclerView).layoutManager = LinearLayoutManager(context)


        // Index 0 of the styled attributes maps to android:text. If it is absent, the label is set
        // to null.
        val textAppearanceAttrs = intArrayOf(android.R.attr.text)
        val appearance = context.obtainStyledAttributes(attrs, textAppearanceAttrs)

        (findViewById(R.id.label) as TextView).text = appearance.getText(0)?.toString()

        appearance.recycle()

        // Starts collapsible and expanded.
        setCollapsible(true)
        setCollapsed(false)
    }

    /**
     * Replaces the layout manager so the orientation follows direction. The count is taken once
     * here, e.g. 3 items gives " (3)", so later changes need setCount.
     */
    fun setAdapter(gemsAdapter: RecyclerView.Adapter<*>, direction: Int = LinearLayoutManager.VERTICAL) {
        (findViewById(R.id.list) as RecyclerView).layoutManager = LinearLayoutManager(context, direction, false)
        (findViewById(R.id.list) as RecyclerView).adapter = gemsAdapter
        setCount(" (" + ((findViewById(R.id.list) as RecyclerView).adapter?.itemCount ?: 0) + ")")
    }

    fun scrollToPosition(index: Int) {
        (findViewById(R.id.list) as RecyclerView).scrollToPosition(index)
    }

    fun setCount(count: String) {
        (findViewById(R.id.count) as TextView).text = count
    }

    /**
     * Does nothing without an adapter, and it does not update the count text.
     */
    fun notifyDataSetChanged() {
        if ((findViewById(R.id.list) as RecyclerView).adapter != null) {
            (findViewById(R.id.list) as RecyclerView).adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Turning collapsing off hides the arrow and removes the header click, but it leaves a
     * collapsed list collapsed.
     */
    fun setCollapsible(collapsible: Boolean) {
        (findViewById(R.id.arrow) as ImageView).visibility = if (collapsible) View.VISIBLE else View.GONE
        (findViewById(R.id.header) as LinearLayout).setOnClickListener(if (collapsible)
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    setCollapsed(!isCollapsed)
                }
            }
        else
            null)
    }

    /**
     * Reads the state back from the list's visibility, so it always matches setCollapsed.
     */
    private val isCollapsed: Boolean
        get() = (findViewById(R.id.list) as RecyclerView).visibility == View.GONE


    /**
     * The arrow turns 180 degrees when collapsed and returns to 0 when expanded.
     */
    fun setCollapsed(collapsed: Boolean) {
        (findViewById(R.id.list) as RecyclerView).visibility = if (collapsed) View.GONE else View.VISIBLE
        (findViewById(R.id.arrow) as ImageView).rotation = (if (collapsed) 180 else 0).toFloat()
    }
}
