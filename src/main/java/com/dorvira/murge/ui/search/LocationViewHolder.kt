/*
 * Holds the name and city views of one location row and sets their fonts once at creation.
 * LocationItemAdapter hides the city view when a location has no address.
 */
package com.dorvira.murge.ui.search

import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts

class LocationViewHolder(v: ViewGroup) : ViewHolderBase(v, R.layout.item_location) {

    @BindView(R.id.locationName) lateinit var locationName: TextView
    @BindView(R.id.locationCity) lateinit var locationCity: TextView

    init {
        MurgeFonts.setStyle(locationName, MurgeFonts.Style.SEMIBOLD)
        MurgeFonts.setStyle(locationCity, MurgeFonts.Style.REGULAR)
    }

}
