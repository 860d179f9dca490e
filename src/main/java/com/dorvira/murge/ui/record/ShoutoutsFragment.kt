/*
 * Collects a caption and an optional location and passes both to a listener when the finish button
 * is clicked. Tapping the location button starts LocationSearchActivity for a result. A successful
 * result stores the returned LocationVO, hides the button and shows a layout with the place name.
 * The delete button undoes that and clears the stored location. The caption is read straight from
 * its field at finish time, so no copy of it is kept.
 */
package com.dorvira.murge.ui.record

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import butterknife.ButterKnife
import butterknife.OnClick
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.vo.LocationVO
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts
import com.dorvira.murge.ui.search.LocationSearchActivity
import com.dorvira.murge.view.MurgeAutoCompleteTextView

class ShoutoutsFragment : ShoutoutsFragmentBase() {

    /**
     * Null until a location is picked, and null again after delete or view destruction. It is
     * passed unchanged to onShoutoutsComplete, so null there means no location.
     */
    private var locationVO: LocationVO? = null
    private var listener: Listener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_shoutouts, container, false)
        unbinder = ButterKnife.bind(this, layout)
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val captionLabel = requireView().findViewById<TextView>(R.id.caption_label)
        MurgeFonts.setStyle(captionLabel, MurgeFonts.Style.SEMIBOLD)
        val captionText = requireView().findViewById<MurgeAutoCompleteTextView>(R.id.captionText)
        MurgeFonts.setStyle(captionText, MurgeFonts.Style.REGULAR)
        val locationLabel = requireView().findViewById<TextView>(R.id.location_label)
        MurgeFonts.setStyle(locationLabel, MurgeFonts.Style.SEMIBOLD)
        val placeLabel = requireView().findViewById<TextView>(R.id.place_label)

        MurgeFonts.setStyle(placeLabel, MurgeFonts.Style.SEMIBOLD)

        val captionText1 = requireView().findViewById<TextView>(R.id.caption_label)
        UiUtil.hideKeyboard(captionText1)
    }

    @OnClick(R.id.location_button)
    public fun onLocationClicked() {
        showLocation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the location request with RESULT_OK is handled. Cancelled results and other request
        // codes leave the current location unchanged.
        if (requestCode == SELECT_LOCATION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val bundle = data!!.extras
            // The location is read only when the intent carries extras, and it is taken from the
            // LOCATION_OBJECT extra.
            if (bundle != null) {
                val locationVO = data.getSerializableExtra("com.dorvira.murge.LOCATION_OBJECT") as LocationVO
                this.locationVO = locationVO

                val locationButton = requireView().findViewById<RelativeLayout>(R.id.location_button)
                locationButton.visibility = View.GONE
                val locationLayout = requireView().findViewById<RelativeLayout>(R.id.location_layout)
                locationLayout.visibility = View.VISIBLE
                val placeLabel = requireView().findViewById<TextView>(R.id.place_label)
                placeLabel.text = locationVO.locationName
            }
        }
    }

    @OnClick(R.id.delete_location_button)
    public fun deleteSelectedLocation() {
        val locationButton = requireView().findViewById<RelativeLayout>(R.id.location_button)
        locationButton.visibility = View.VISIBLE
        val locationLayout = requireView().findViewById<RelativeLayout>(R.id.location_layout)
        locationLayout.visibility = View.GONE
        locationVO = null
    }

    private fun showLocation() {
        // The request code ties the reply to the check in onActivityResult.
        startActivityForResult(Intent(activity, LocationSearchActivity::class.java), SELECT_LOCATION_REQUEST_CODE)
    }

    @OnClick(R.id.finish_button)
    public fun onFinishClick() {
        // The click is ignored when no listener is set.
        if (listener != null) {
            val captionText = requireView().findViewById<MurgeAutoCompleteTextView>(R.id.captionText)
            listener!!.onShoutoutsComplete(captionText.text.toString(), locationVO)
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        listener = null

        val captionText = requireView().findViewById<MurgeAutoCompleteTextView>(R.id.captionText)
        // The caption field's destroy is called before super, while the view can still be looked
        // up.
        captionText.destroy()

        locationVO = null

        super.onDestroyView()
    }

    interface Listener {

        fun onShoutoutsComplete(caption: String, locationVO: LocationVO?)
    }

    companion object {

        /**
         * Compared in onActivityResult to recognise the location picker's reply.
         */
        private var SELECT_LOCATION_REQUEST_CODE = 1002

        fun newInstance(): ShoutoutsFragment {
            return ShoutoutsFragment()
        }
    }
}
