/*
 * Puts a step-by-step TourView over a parent layout and records in app preferences that the tour
 * with that id was shown. Building an instance does both at once, so callers can check getShowTour
 * first to avoid repeating a tour. Calling destroy tears the view down.
 */
package com.dorvira.murge.ui

import android.view.ViewGroup

import com.dorvira.android.DorviRaEngine
import com.dorvira.murge.view.TourView

class MurgeTour(id: Int, parentView: ViewGroup?, vararg steps: TourView.TourStep) {
    private var tourView: TourView? = null
    /**
     * Safe to call more than once, since the reference is cleared after the first call.
     */
    fun destroy() {
        if (tourView != null) {
            tourView!!.destroy()
        }
        tourView = null
    }

    companion object {
        private fun setTourShown(tooltipId: Int) {
            DorviRaEngine.engine().appPreferences().edit().putBoolean(getTourPrefKey(tooltipId), true).apply()
        }

        private fun getTourPrefKey(tooltipId: Int): String {
            // Uses the prefix "TOUR_", so these flags are kept apart from tooltip flags in the
            // same preferences.
            return "TOUR_" + tooltipId
        }

        fun getShowTour(id: Int): Boolean {
            return !getPreference(getTourPrefKey(id))
        }

        private fun getPreference(key: String): Boolean {
            return DorviRaEngine.engine().appPreferences().getBoolean(key, false)
        }

    }

    init {
        // With no parent or no steps, nothing is shown and the tour is not marked as shown.
        if (parentView != null && steps != null && steps.isNotEmpty()) {
            tourView = TourView(parentView.context, null)
            tourView!!.init(steps)
            parentView.addView(tourView)
            setTourShown(id)
        }
    }
}
