package com.dorvira.murge.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.dorvira.murge.R
import com.dorvira.murge.view.MurgeButtonWide

/**
 * The app's dialog: a title, a text, the content of `layout` (none by default) and a column of
 * buttons. Buttons can be added before the dialog is shown; each one runs its listener, if any,
 * and then closes the dialog. An empty title or text is hidden.
 */
open class MurgeDialog(context: Context, private val title: String, private val text: String) : Dialog(context) {

    @BindView(R.id.dialog_title)
    lateinit var titleView: TextView

    @BindView(R.id.dialog_text)
    lateinit var textView: TextView

    @BindView(R.id.dialog_buttons)
    lateinit var buttonHolder: LinearLayout

    private val buttons = ArrayList<MurgeButtonWide>()

    /**
     * Layout inflated between the text and the buttons. Subclasses override it with their own
     * content; 0 means no extra content.
     */
    protected open val layout: Int
        get() = 0

    var isCancelable = true
        @JvmName("setCancelableFlag")
        set(value) {
            field = value
            setCancelable(value)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_murge)
        if (layout != 0) {
            layoutInflater.inflate(layout, findViewById<ViewGroup>(R.id.dialog_content), true)
        }
        // Bound after the content is inflated, so a subclass binding finds its own views too.
        ButterKnife.bind(this)

        MurgeFonts.setStyle(titleView, MurgeFonts.Style.SEMIBOLD)
        MurgeFonts.setStyle(textView, MurgeFonts.Style.REGULAR)
        titleView.text = title
        titleView.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        textView.text = text
        textView.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE

        for (button in buttons) {
            addButtonView(button)
        }
    }

    fun addButton(text: String, listener: View.OnClickListener?): MurgeButtonWide {
        // -1 as a ColorInt is opaque white.
        return addButton(text, -1, listener)
    }

    fun addButton(text: String, color: Int, listener: View.OnClickListener?): MurgeButtonWide {
        val button = MurgeButtonWide(context)
        button.setText(text)
        button.setColor(color)
        button.setRoundCorners(true)
        button.setOnClickListener { v ->
            listener?.onClick(v)
            dismiss()
        }
        buttons.add(button)
        // Buttons added before onCreate are placed there.
        if (this::buttonHolder.isInitialized) {
            addButtonView(button)
        }
        return button
    }

    private fun addButtonView(button: MurgeButtonWide) {
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Only the first button has no top margin, so the spacing falls between buttons.
        layoutParams.setMargins(0, if (buttonHolder.childCount == 0) 0 else BUTTON_SPACING, 0, 0)
        buttonHolder.addView(button, layoutParams)
    }

    companion object {
        private const val BUTTON_SPACING = 30
    }
}
