/*
 * Hosts a GemDetailsFragment built from the GemVO and start index passed in the intent, and closes
 * itself when no GemVO was sent. Back presses first unwind the fragment's own child back stack,
 * one entry at a time. The activity is left only once that stack is empty.
 */
package com.dorvira.murge.ui.videodetails

import android.os.Bundle

import butterknife.ButterKnife

import com.dorvira.mark2ui.BaseActivity
import com.dorvira.mark2ui.Constants
import com.dorvira.model.data.vo.GemVO
import com.dorvira.model.io.Analytics
import com.dorvira.murge.R

class GemDetailsActivity : BaseActivity() {

    internal var fragment: GemDetailsFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_gem_details)
        Analytics.sendScreenViewEvent("Profile")
        ButterKnife.bind(this)

        val startPos = intent.getIntExtra(Constants.ITEM_INDEX, 0)
        // Without recordings there is nothing to show, so the screen backs out before any fragment
        // is created.
        val recordings: GemVO? = intent.getSerializableExtra(Constants.ITEM_DATA) as GemVO?
        if (recordings == null) {
            onBackPressed()
            return
        }

        fragment = GemDetailsFragment.newInstance(recordings, startPos)

        supportFragmentManager.beginTransaction().replace(R.id.content_holder, fragment!!).commit()
    }

    override fun onBackPressed() {
        if (fragment != null && fragment!!.isAdded && fragment!!.childFragmentManager.backStackEntryCount > 0) {
            fragment!!.childFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {

        var RECORDINGS_PARAM = "com.dorvira.murge.RECORDINGS_PARAM"
    }
}
