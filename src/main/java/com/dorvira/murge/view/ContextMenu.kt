/*
 * Builds a bottom-sheet menu whose buttons are queued through chained addButton calls and turned
 * into views only when the dialog is set up. Each queued ContextMenuButton becomes a rounded
 * MurgeButtonWide stacked in the inflated layout, wired to its own click listener. After the
 * buttons are added, the sheet's behavior gets a callback that dismisses the fragment once the
 * sheet is swiped fully hidden. Buttons must be added before the dialog is shown, because
 * setupDialog reads the list only once.
 */
package com.dorvira.murge.view

import android.app.Dialog
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvira.murge.R

class ContextMenu : BottomSheetDialogFragment() {

    private val buttons = ArrayList<ContextMenuButton>()

    fun addButton(text: String, onClickListener: OnClickListener): ContextMenu {
        // Forwards -1 as the color and no icon, so this overload only sets text and listener.
        return addButton(text, -1, onClickListener)
    }

    fun addButton(text: String, @ColorInt color: Int, onClickListener: OnClickListener): ContextMenu {
        return addButton(text, color, null, onClickListener)
    }

    /**
     * Appends to the list and returns this, so calls can be chained; a null icon means setupDialog
     * leaves the icon untouched.
     */
    fun addButton(text: String, @ColorInt color: Int, @DrawableRes icon: Int? = null, onClickListener: OnClickListener): ContextMenu {
        val button = ContextMenuButton(text, color, onClickListener, icon)
        buttons.add(button)
        return this
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        val rootView = View.inflate(context, R.layout.fragment_context_menu, null) as ViewGroup
        dialog.setContentView(rootView)

        val size = buttons.size
        for (i in 0 until size) {
            val button = buttons[i]

            // A fresh view is built per stored button, so the list can be reused if the dialog is
            // set up again.
            val buttonView = MurgeButtonWide(context!!)
            if (button.icon != null) buttonView.setIcon(button.icon!!)
            buttonView.setText(button.text)
            buttonView.setColor(button.color)
            buttonView.setRoundCorners(true)

            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Only gaps between buttons get spacing: with three buttons the top margins are 0, 30
            // and 30 pixels.
            val margin = if (i == 0) 0 else BUTTON_SPACING
            layoutParams.setMargins(0, margin, 0, 0)
            buttonView.layoutParams = layoutParams

            buttonView.setOnClickListener(button.onClickListener)
            rootView.addView(buttonView)
        }

        // dismiss the dialog once the bottom sheet gets hidden
        val parent = rootView.parent as View
        // The content view's parent is expected to sit in a CoordinatorLayout; the cast throws if
        // it does not.
        val params = parent.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        // When the behavior is absent or of another type, no hide callback is installed and hiding
        // does not dismiss through this path.
        if (behavior is BottomSheetBehavior<*>) {
            behavior.setBottomSheetCallback(mBottomSheetBehaviorCallback)
        }
    }

    /**
     * Property initializers run during construction, so this callback already exists by the time
     * setupDialog uses it.
     */
    private val mBottomSheetBehaviorCallback = object : BottomSheetBehavior.BottomSheetCallback() {

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss()
            }
        }

        // Slide progress is ignored; only the final hidden state matters.
        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    /**
     * Plain holder of one addButton call's arguments until setupDialog turns it into a view.
     */
    private class ContextMenuButton(internal var text: String, @field:ColorInt internal var color: Int, internal var onClickListener: OnClickListener, @field:DrawableRes internal var icon: Int?)

    companion object {
        private val BUTTON_SPACING = 30
    }
}
