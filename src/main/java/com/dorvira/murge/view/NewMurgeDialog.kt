/*
 * Shows a dialog where the user types a topic, browses existing murges matching it, picks one or
 * creates a new one, optionally locks it, and reports the choice to a Listener. Each text change
 * in the topic field rebuilds the list adapter through updateList. Picking an item stores it in
 * selectedMurge and writes its topic back into the field, which runs the same text watcher again.
 * Both buttons call the listener once and then dismiss, and dismiss clears the listener.
 */
package com.dorvira.murge.view

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.OnClick

import com.dorvira.android.DorviRaEngine
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.managers.RecordingManager
import com.dorvira.model.data.vo.MurgeVO
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeDialog
import com.dorvira.murge.ui.MurgeFonts
import com.dorvira.murge.ui.profile.MurgeListAdapter
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import io.reactivex.observers.DisposableObserver

/**
 * The private constructor is reached only through the secondary constructor, which fixes the title
 * to "New Murge" and the text to empty.
 */
class NewMurgeDialog private constructor(context: Context, title: String, text: String) : MurgeDialog(context, title, text) {
    /**
     * Set at construction and cleared in dismiss, so the buttons call it at most until the dialog
     * closes.
     */
    private var listener: Listener? = null
    /**
     * Null means a new murge will be created; otherwise its id is passed to the adapter for
     * highlighting and to the listener on OK.
     */
    var selectedMurge: MurgeVO? = null

    @BindView(R.id.murge_list)
    lateinit var murgeList: RecyclerView

    @BindView(R.id.topic_field)
    lateinit var topicField: EditText

    @BindView(R.id.ok_button)
    lateinit var okButton: TextView

    @BindView(R.id.skip_button)
    lateinit var skipButton: TextView

    @BindView(R.id.lock_switch)
    lateinit var lockSwitch: Switch

    @BindView(R.id.lock_button)
    lateinit var lockButton: RelativeLayout

    @BindView(R.id.lock_label)
    lateinit var lockLabel: TextView

    @BindView(R.id.lock_desc)
    lateinit var lockDesc: TextView

    protected override val layout: Int
        get() = R.layout.fragment_new_murge_dialog

    constructor(context: Context, listener: Listener) : this(context, "New Murge", "") {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MurgeFonts.setStyle(lockLabel, MurgeFonts.Style.SEMIBOLD)
        MurgeFonts.setStyle(okButton, MurgeFonts.Style.SEMIBOLD)
        MurgeFonts.setStyle(lockDesc, MurgeFonts.Style.REGULAR)

        // Hidden until afterTextChanged first sees a non-empty topic.
        okButton.visibility = View.INVISIBLE

        topicField.addTextChangedListener(object : TextWatcher {
            // Lets afterTextChanged skip repeated calls with identical text, for example when a
            // picked item's topic is written into a field that already holds it.
            var prevText = ""


            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                val text = topicField.getText().toString()
                if (prevText == text) {
                    return
                }
                // Typing something other than the selected murge's topic drops the selection
                if (selectedMurge != null && text != selectedMurge!!.topic) {
                    selectedMurge = null
                }
                // Builds a fresh adapter each time, so the list always queries with the current
                // text.
                updateList()
                if (text.length > 0) {
                    okButton.visibility = View.VISIBLE
                }

                prevText = text
            }
        })
        topicField.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
                UiUtil.hideKeyboard(topicField)
                // Returning false leaves the editor action unhandled, so the default action still
                // runs after the keyboard is hidden.
                return false
            }
        })

        updateList()

        // Explain locked murges the first time the switch is toggled
        lockSwitch.setOnCheckedChangeListener { compoundButton, b ->
            if (!DorviRaEngine.engine().appPreferences().getBoolean("CLOSED_MURGE_DIALOG_SHOWN", false)) {
                // The flag is written before the dialog is shown, and the listener ignores the
                // checked value. The explanation therefore appears once, whether the switch is
                // turned on or off.
                DorviRaEngine.engine().appPreferences().edit().putBoolean("CLOSED_MURGE_DIALOG_SHOWN", true)
                        .apply()
                val dialog = MurgeDialog(context, context.getString(R.string.lock_murge),
                        context.getString(R.string.custom_murge_dialog_text))
                dialog.addButton(context.getString(R.string.got_it), ResourcesCompat.getColor(context.resources, R.color.accent, null), null)
                dialog.show()
            }
        }
    }

    private fun updateList() {
        val topic = topicField.getText().toString()
        // Highlights id 0 when nothing is selected. The empty-list message embeds the topic, e.g.
        // "No existing murges with 'cats' in the topic".
        val adapter = object : MurgeListAdapter(topic, if (selectedMurge == null) 0 else selectedMurge!!.id, "No existing murges with '" + topic + "' in the topic", true) {
            override fun onItemSelected(itemData: MurgeVO) {
                // Assigned before setText, so the text watcher sees a matching topic and keeps the
                // selection. The rebuilt list also highlights this item.
                selectedMurge = itemData

                topicField.setText(itemData.topic)
                updateButton()

                UiUtil.hideKeyboard(topicField)
            }

            override fun loadMore(page: Int) {
                // The query uses the topic captured when this adapter was built, not the field's
                // current text. It is tied to the current activity, which must be an
                // RxAppCompatActivity.
                ObservableHelper.call(RecordingManager.fetchMurgesByTopic(topic, page), MyApplication.getActivity() as RxAppCompatActivity).subscribe(object : DisposableObserver<List<MurgeVO>>() {
                    override fun onNext(recordings: List<MurgeVO>) {
                        addItems(recordings)
                        // Refreshes the OK label after each page arrives.
                        updateButton()
                    }

                    override fun onError(e: Throwable) {
                        // A failed page fetch is handed to the adapter's setError.
                        setError()
                    }

                    override fun onComplete() {

                    }
                })
            }
        }


        // Each rebuild installs a new layout manager together with the new adapter.
        val layoutManager = LinearLayoutManager(context)
        murgeList.setLayoutManager(layoutManager)
        murgeList.setAdapter(adapter)
    }

    internal fun updateButton() {
        val topic = topicField.getText().toString()
        // With topic "cats" and no selection, the label reads "Create new Murge 'cats'". With a
        // selection, it reads "Add video to 'cats' murge".
        okButton.setText(if (selectedMurge == null) "Create new Murge '" + topic + "'" else "Add video to '" + topic + "' murge")
    }


    override fun dismiss() {
        super.dismiss()
        // Clearing the listener after closing stops later callbacks through this dialog.
        listener = null
    }

    @OnClick(R.id.ok_button)
    fun onOkClick() {
        if (listener != null) {
            // Id 0 tells the listener that no existing murge was picked.
            listener!!.onContinue(topicField.getText().toString(), if (selectedMurge == null) 0 else selectedMurge!!.id, lockSwitch.isChecked)
        }
        dismiss()
    }

    @OnClick(R.id.skip_button)
    fun onSkipClick() {
        if (listener != null) {
            // Skipping reports an empty topic, id 0 and unlocked, whatever the field and switch
            // hold.
            listener!!.onContinue("", 0, false)
        }
        dismiss()
    }

    /**
     * Receives the dialog's single result from either OK or skip.
     */
    interface Listener {
        fun onContinue(topic: String, selectedMurgeId: Long, isLocked: Boolean)
    }
}
