/*
 * Binds location search results into rows through EndlessListAdapter, indexing the same list given
 * to the base class. The whole tapped LocationSearchVO goes to the subclass through
 * onItemSelected.
 */
package com.dorvira.murge.ui.search

import android.view.View
import android.view.ViewGroup
import com.dorvira.mark2ui.EndlessListAdapter
import com.dorvira.model.data.vo.LocationSearchVO
import com.dorvira.murge.R

abstract class SearchLocationsAdapter(
    private val mLocationObjects: List<LocationSearchVO>,
    noItemsText: String
) : EndlessListAdapter<LocationSearchViewHolder, LocationSearchVO>(mLocationObjects, null, noItemsText) {

    override fun getEndlessViewHolder(parent: ViewGroup, viewType: Int): LocationSearchViewHolder {
        return LocationSearchViewHolder(parent)
    }

    override fun bindEndlessViewHolder(holder: LocationSearchViewHolder, position: Int) {
        val itemData = mLocationObjects[position]

        holder.locationName.text = itemData.name

        // Only a positive recording count shows the x_murges label and zero hides it. Visibility
        // is set on both paths because holders are recycled.
        if (itemData.recordingCount > 0) {
            holder.recordingCount.visibility = View.VISIBLE
            holder.recordingCount.text = holder.itemView.context.getString(R.string.x_murges, itemData.recordingCount)
        } else {
            holder.recordingCount.visibility = View.GONE
        }


        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Reports the item captured at bind time.
                onItemSelected(itemData)
            }

        })
    }

    protected abstract fun onItemSelected(item: LocationSearchVO)
}
