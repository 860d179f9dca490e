/*
 * A wide button variant that supplies its own layout and paints its background from customColor.
 * With round corners it copies the rounded_rect state list drawable, tints that drawable's first
 * child shape and shows the copy. Without them it removes any drawable and fills the view with the
 * flat color. setIcon only acts once the base class has an icon view.
 */
package com.dorvira.murge.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.dorvira.murge.R

open class MurgeButtonWide @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : MurgeButtonBase(context, attrs, defStyle) {

    override val layoutId: Int get() {
        return R.layout.murge_button_wide
    }

    override fun setBrandedBackground() {
        if (useRoundCorners) {
            val background: StateListDrawable =
                (ResourcesCompat.getDrawable(resources, R.drawable.rounded_rect, null) as StateListDrawable?)!!.mutate() as StateListDrawable
            val drawableContainerState: DrawableContainer.DrawableContainerState =
                background.constantState as DrawableContainer.DrawableContainerState
            // Only child 0 is tinted, so other states keep the colors defined in the resource.
            val shape: GradientDrawable = drawableContainerState.children[0] as GradientDrawable
            shape.setColor(super.customColor)
            super.setBackgroundColor(Color.TRANSPARENT)
            super.setBackground(background)
        } else {
            super.setBackground(null)
            super.setBackgroundColor(super.customColor)
        }
    }

    fun setIcon(resId: Int) {
        // With no icon view the call does nothing, and the icon stays hidden.
        if (icon != null) {
            icon!!.setImageResource(resId)
            icon!!.visibility = View.VISIBLE
        }
    }
}
