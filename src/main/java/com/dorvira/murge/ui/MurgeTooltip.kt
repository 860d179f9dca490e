/*
 * Shows anchored tooltips above views and remembers, in app preferences, which tooltip kinds the
 * user has already seen. showOnce ties the two together: it checks the stored flag, shows the
 * tooltip's text, then sets the flag, so each kind appears at most once per preference store.
 */
package com.dorvira.murge.ui

import android.view.View

import com.dorvira.android.DorviRaEngine
import com.dorvira.mark2ui.MyApplication
import com.dorvira.murge.R

import it.sephiroth.android.library.tooltip.Tooltip

object MurgeTooltip {

    /**
     * Counter for tooltip ids, shared by every show call and bumped after each one.
     */
    private var id: Int = 0
    enum class TooltipId {
        RECORD,
        FILTERS,
        MURGE,
        COMMENTS,
        DM_EXPIRY,
        AR
    }

    private const val PREF_TOOLTIP_SHOWN = "tooltip_shown"
    fun getShowTooltip(tooltipId: TooltipId): Boolean {
        // Flags default to false, so a tooltip that was never recorded counts as one to show.
        return !getPreference(getTooltipPrefKey(tooltipId))
    }

    fun setTooltipShown(tooltipId: TooltipId) {
        setPreference(getTooltipPrefKey(tooltipId), true)
    }

    private fun getTooltipPrefKey(tooltipId: TooltipId): String {
        // The enum name is part of the key, for example "tooltip_shown_RECORD".
        return PREF_TOOLTIP_SHOWN + "_" + tooltipId
    }

    private fun setPreference(key: String, value: Boolean) {
        DorviRaEngine.engine().appPreferences().edit().putBoolean(key, value).apply()
    }

    private fun getPreference(key: String): Boolean {
        return DorviRaEngine.engine().appPreferences().getBoolean(key, false)
    }

    /**
     * Takes the id that show returned to remove that one tooltip.
     */
    fun hide(target : View, id : Int) {
        Tooltip.remove(target.context, id)
    }
    fun show(target: View, text: String) : Int {
        val context = target.context
        Tooltip.make(
            context,
            Tooltip.Builder(id)
                .anchor(target, Tooltip.Gravity.TOP)
                .closePolicy(Tooltip.ClosePolicy().insidePolicy(true, false)
                    .outsidePolicy(true, false), 0)
                .text(text.toUpperCase())
                .withArrow(true).withStyleId(R.style.ToolTipLayoutDefaultStyle_CustomFont)
                .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                .build()
        ).show()
        // Returns the id the tooltip was built with, which is the value before the increment.
        id++
        return id - 1
    }

    fun showOnce(tooltipId : TooltipId, view : View) {
        if (getShowTooltip(tooltipId)) {
            // DM_EXPIRY has no case of its own and falls to the else branch, so it shares the AR
            // text.
            val tooltipTextId = when (tooltipId) {
                TooltipId.RECORD -> R.string.tooltip_record
                TooltipId.COMMENTS -> R.string.tooltip_comment_video
                TooltipId.FILTERS -> R.string.tooltip_filter
                TooltipId.MURGE -> R.string.tooltip_murge
                else -> R.string.tooltip_ar
            }
            show(view, MyApplication.getActivity().getString(tooltipTextId))
            // Recorded right after showing, so a later call for the same kind does nothing.
            setTooltipShown(tooltipId)
        }
    }
}
