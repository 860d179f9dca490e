/*
 * Asks the user for a gem name and hands the typed text to a Listener, either from the OK button
 * or the keyboard's editor action, then closes itself. The private primary constructor means
 * callers go through the secondary one, which fills title and message from string resources.
 * Dismissing clears the listener, so any later OK call reaches no callback.
 */
package com.dorvira.murge.view

import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.dorvira.mark2ui.UiUtil
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeDialog
import com.dorvira.murge.ui.MurgeFonts

class CreateGemDialog private constructor(context: Context, title: String, text: String) : MurgeDialog(context, title, text) {
    @BindView(R.id.topic_field)
    lateinit var topicField: EditText

    @BindView(R.id.ok_button)
    lateinit var okButton: TextView

    private var listener: Listener? = null

    override val layout: Int
        get() = R.layout.fragment_create_gem_dialog

    constructor(context: Context, listener: Listener) : this(context, context.getString(R.string.new_gem), context.getString(R.string.choose_gem_name)) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MurgeFonts.setStyle(okButton, MurgeFonts.Style.SEMIBOLD)
        // Any editor action hides the keyboard and behaves like tapping OK; returning false
        // reports the action as not consumed.
        topicField.setOnEditorActionListener(TextView.OnEditorActionListener { view, i, keyEvent ->
            UiUtil.hideKeyboard(topicField)
            onOkClick()
            false
        })
    }

    @OnClick(R.id.ok_button)
    fun onOkClick() {
        // After dismiss has cleared the listener, a repeated OK or editor action skips the
        // callback and only dismisses again.
        if (listener != null) {
            listener!!.onContinue(topicField.text.toString())
        }
        dismiss()
    }

    override fun dismiss() {
        super.dismiss()
        // Cleared after the parent dismiss so the dialog drops its reference to the caller.
        listener = null
    }

    interface Listener {
        fun onContinue(topic: String)
    }
}
