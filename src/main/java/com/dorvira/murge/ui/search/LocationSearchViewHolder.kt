/*
 * Holds the name and recording-count views of one location search result and styles them once at
 * creation. init reads the bound views, so binding must happen before it runs.
 */
package com.dorvira.murge.ui.search

import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts

class LocationSearchViewHolder(v: ViewGroup) : ViewHolderBase(v, R.layout.item_search_location) {

    @BindView(R.id.locationName) lateinit var locationName: TextView
    @BindView(R.id.recordingCount) lateinit var recordingCount: TextView

    init {
        MurgeFonts.setStyle(locationName, MurgeFonts.Style.BOLD)
        MurgeFonts.setStyle(recordingCount, MurgeFonts.Style.REGULAR)
    }
}
