/*
 * Abstract RelativeLayout button that reads its look from XML attributes, inflates a
 * subclass-chosen layout and applies text, color, font, background and icon. Subclasses supply
 * layoutId and setBrandedBackground, and both are called from this init block, before any subclass
 * init or property initializer runs. Fields such as matchParentWidth are filled from attributes
 * before inflation, so a subclass layoutId may depend on them. Changing useRoundCorners, useBorder
 * or customColor directly redraws nothing; the setters do that by calling setBrandedBackground
 * again.
 */
package com.dorvira.murge.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorInt

import butterknife.BindView
import butterknife.ButterKnife

import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts

abstract class MurgeButtonBase @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0):
        RelativeLayout(context, attrs, defStyle) {

    @BindView(R.id.background)
    @JvmField
    var background: View? = null

    @BindView(R.id.icon)
    @JvmField
    var icon: ImageView? = null

    @BindView(R.id.button)
    @JvmField
    var button: TextView? = null

    /**
     * Overwritten in init from the color attribute, which falls back to -1 when unset.
     */
    internal var customColor = Color.parseColor("#ffffff")
    protected abstract val layoutId: Int

    var useRoundCorners = false
    var useBorder = false
    protected var matchParentWidth = false
    var buttonIconDrawable: Drawable? = null
    var buttonText: String? = null
    var buttonTextColor = 0

    init {
        val styledAttributes = this.context.theme.obtainStyledAttributes(attrs, R.styleable.MurgeButton, 0, 0)
        // The numeric indices are positions within the MurgeButton styleable array, so they must
        // follow its attribute order.
        customColor = styledAttributes.getColor(1, -1)
        useRoundCorners = styledAttributes.getBoolean(4, false)
        useBorder = styledAttributes.getBoolean(0, false)
        matchParentWidth = styledAttributes.getBoolean(3, false)
        buttonIconDrawable = styledAttributes.getDrawable(2)

        // Inflation attaches the layout to this view, and binding must come after it so the
        // BindView fields find their views.
        LayoutInflater.from(context).inflate(layoutId, this, true)
        ButterKnife.bind(this)
        styledAttributes.recycle()

        // Each standard attribute is read through its own one-element array, so index 0 always
        // means that attribute.
        var values = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        buttonText = values.getText(0)?.toString()
        values.recycle()

        values = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.textColor))
        // Falls back to black when no textColor is given.
        buttonTextColor = values.getColor(0, Color.BLACK)
        values.recycle()

        setFont()

        // Text is set only when the attribute exists, leaving the layout's own text otherwise.
        buttonText?.let { setText(it) }
        setTextColor(buttonTextColor)
        setBrandedBackground()

        buttonIconDrawable?.let { setIconDrawable(it) }

        // Applies match-parent width and wrap-content height when the attribute asks for full
        // width.
        if (matchParentWidth) {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Overridable so subclasses can swap the semibold weight; it runs during base init.
     */
    protected open fun setFont() {
        MurgeFonts.setStyle(button!!, MurgeFonts.Style.SEMIBOLD)
    }

    protected abstract fun setBrandedBackground()

    /**
     * Stores the flag and rebuilds the background at once so the change shows.
     */
    fun setRoundCorners(value: Boolean) {
        useRoundCorners = value
        setBrandedBackground()
    }

    fun setText(s: String) {
        button!!.text = s
    }

    /**
     * Recolors by rebuilding the background, since setBrandedBackground reads customColor.
     */
    fun setColor(@ColorInt color: Int) {
        this.customColor = color
        setBrandedBackground()
    }

    fun setTextColor(@ColorInt color: Int) {
        button!!.setTextColor(color)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Disabled buttons are drawn at half opacity, enabled ones fully opaque.
        alpha = if (enabled) 1f else 0.5f
    }

    fun setIconDrawable(drawable: Drawable?) {
        // layouts without an icon view have nothing to update
        if (icon == null) return

        // A null drawable hides the icon view instead of leaving an empty slot.
        if (drawable != null) {
            icon!!.visibility = View.VISIBLE
            icon!!.setImageDrawable(drawable)
        } else {
            icon!!.visibility = View.GONE
        }
    }
}
