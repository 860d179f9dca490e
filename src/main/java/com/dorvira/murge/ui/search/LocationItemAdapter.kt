/*
 * Shows LocationVO entries in a RecyclerView, or one placeholder row when the list is empty, and
 * supplies the divider paint. The row count and the view type both depend on whether the list is
 * empty. So onCreateViewHolder builds a NoItemsViewHolder for the placeholder and a
 * LocationViewHolder otherwise, and onBindViewHolder fills in only the latter. setItems swaps the
 * list and redraws all rows, and a tapped row reaches the subclass through onSelected.
 */
package com.dorvira.murge.ui.search

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvira.mark2ui.BaseActivity
import com.dorvira.mark2ui.NoItemsViewHolder
import com.dorvira.mark2ui.UiUtil
import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.model.data.vo.LocationVO
import com.dorvira.murge.R
import com.dorvira.murge.view.FlexibleDividerDecoration

/**
 * Every count, type and bind call dereferences the list with !!, so a non-null list must be set
 * before the RecyclerView queries the adapter.
 */
abstract class LocationItemAdapter(private val mNoItemsTitle: String, private val mNoItemsText: String, private val mNoItemsIcon: Int, private val mNoItemsButtonText: String?, private val mContext: BaseActivity, private var locationsList: ArrayList<LocationVO>?) : RecyclerView.Adapter<ViewHolderBase>(), FlexibleDividerDecoration.PaintProvider {

    companion object {
        private var TYPE_EMPTY = 1
        private var TYPE_NORMAL = 2
    }

    /**
     * Reorders the text and title for the primary constructor and passes no icon (0) and no button
     * text.
     */
    constructor(mContext: BaseActivity, locationsList: ArrayList<LocationVO>, mNoItemsText: String, noItemsTitle: String) :
            this(noItemsTitle, mNoItemsText, 0, null, mContext, locationsList)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase {
        val vh: ViewHolderBase
        vh = if (viewType == TYPE_EMPTY) {
            NoItemsViewHolder(parent, mNoItemsTitle, mNoItemsText, mNoItemsIcon, mNoItemsButtonText, null)
        } else {
            LocationViewHolder(parent)
        }
        return vh
    }

    override fun onBindViewHolder(viewHolder: ViewHolderBase, position: Int) {
        if (viewHolder is LocationViewHolder) {
            val location = locationsList!![position]

            val name = location.locationName
            viewHolder.locationName.text = if (UiUtil.isNull(name)) "" else name
            val address = location.fullAddress
            if (UiUtil.isNull(address)) {
                // Both branches set visibility because a recycled holder may still be GONE from an
                // earlier row.
                viewHolder.locationCity.visibility = View.GONE
            } else {
                viewHolder.locationCity.text = address
                viewHolder.locationCity.visibility = View.VISIBLE
            }

            viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onSelected(locationsList!![position])
                }

            })
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (locationsList!!.isEmpty()) TYPE_EMPTY else TYPE_NORMAL
    }

    fun setItems(locationsList: ArrayList<LocationVO>) {
        this.locationsList = locationsList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // An empty list gives one row, typed TYPE_EMPTY; three locations give three TYPE_NORMAL
        // rows.
        return if (locationsList!!.isEmpty()) 1 else locationsList!!.size
    }

    override fun dividerPaint(position: Int, parent: RecyclerView): Paint? {
        val paint = Paint()
        paint.color = mContext.resources.getColor(R.color.lineColor)
        paint.strokeWidth = UiUtil.dpToPx(1).toFloat()

        return paint
    }

    internal abstract fun onSelected(location: LocationVO?)
}
