/*
 * Small button that inflates its own layout and recolors a rounded-rect state drawable with
 * customColor. It applies the drawable to the button view itself rather than to the bound
 * background child.
 */
package com.dorvira.murge.view

import android.content.Context
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet

import androidx.core.content.res.ResourcesCompat

import com.dorvira.murge.R

class MurgeButtonSmall @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0):
        MurgeButtonBase(context, attrs, defStyle) {

    override fun setBrandedBackground() {
        // Mutating keeps the recolor local to this button; the first state child must be a
        // GradientDrawable.
        val rectShape = ResourcesCompat.getDrawable(resources, R.drawable.rounded_rect, null)?.mutate() as StateListDrawable?
        val shapeDrawable = (rectShape!!.constantState as DrawableContainer.DrawableContainerState).children[0]
        (shapeDrawable as GradientDrawable).setColor(customColor)
        // super.setBackground targets the View method, so the drawable lands on this button rather
        // than the bound background field.
        super.setBackground(rectShape)
    }

    override val layoutId: Int
        get() {
            return R.layout.murge_button_small
        }
}
