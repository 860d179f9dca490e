/*
 * Button that chooses a wide or regular layout from matchParentWidth and paints an inner
 * background view with a recolored circle-rect drawable, bordered when useBorder is set. Its own
 * init turns on text auto-sizing and inner padding after the base init has already inflated, bound
 * and colored the views.
 */
package com.dorvira.murge.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import com.dorvira.mark2ui.UiUtil
import com.dorvira.murge.R

class MurgeButtonRound @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0):
        MurgeButtonBase(context, attrs, defStyle) {

    /**
     * Read by the base init during inflation, after matchParentWidth has been taken from the
     * attributes.
     */
    override val layoutId: Int
        get() = if (matchParentWidth) {
            R.layout.murge_button_round_wide
        } else {
            R.layout.murge_button_round
        }

    init {
        // Enable auto-sizing for this text view in SP between 12 and 16
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button!!, 12, 16, 1, TypedValue.COMPLEX_UNIT_SP)

        // Adds 16dp horizontal and 8dp vertical padding around the content.
        shouldEnableContentPadding(true)
    }

    override fun setBrandedBackground() {
        // Mutating keeps the recolor local to this button; the first state child must be a
        // GradientDrawable to take customColor.
        val rectShape = ContextCompat.getDrawable(context, if (useBorder) R.drawable.circle_rect_border else R.drawable.circle_rect)?.mutate() as StateListDrawable?
        val shapeDrawable = (rectShape!!.constantState as DrawableContainer.DrawableContainerState).children[0]
        (shapeDrawable as GradientDrawable).setColor(customColor)
        // The solid color is cleared before the shaped drawable becomes this child's background.
        background!!.setBackgroundColor(Color.TRANSPARENT)
        background!!.background = rectShape
    }

    /**
     * Does nothing when the inflated layout has no icon view.
     */
    fun setIcon(resourceId: Int) {
        icon?.let {
            it.setImageResource(resourceId)
            it.visibility = View.VISIBLE
        }
    }

    /**
     * False removes all padding from the background view.
     */
    fun shouldEnableContentPadding(shouldEnableContentPadding: Boolean) {
        if (shouldEnableContentPadding) {
            background!!.setPadding(HORIZONTAL_PADDING, VERTICAL_PADDING, HORIZONTAL_PADDING, VERTICAL_PADDING)
        } else {
            background!!.setPadding(0, 0, 0, 0)
        }
    }

    companion object {
        private val HORIZONTAL_PADDING = UiUtil.dpToPx(16)
        private val VERTICAL_PADDING = UiUtil.dpToPx(8)
    }
}
