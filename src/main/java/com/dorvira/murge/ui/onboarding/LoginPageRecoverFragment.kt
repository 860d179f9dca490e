/*
 * Lets the user request a password reset for an email address. Typing re-checks the address and
 * enables or dims the bottom button. The Enter key and the button both go through bottomAction,
 * which submits only while the button is enabled. doForgotPass checks the address again, then
 * calls UserManager.passwordReset and shows a success or error popup. Every view is looked up by
 * id through requireView, so these methods may only run while the fragment's view exists.
 */
package com.dorvira.murge.ui.onboarding

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvira.mark2ui.BaseFragment
import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.managers.UserManager
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts
import io.reactivex.observers.DisposableObserver

class LoginPageRecoverFragment : BaseFragment() {

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_page_recover_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUi()

        // Only the key-down of Enter is consumed, so one press submits once. The key-up and all
        // other keys return false and keep their default handling in the field.
        val keyListener = object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {

                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        bottomAction()
                        return true
                    }
                }
                return false
            }
        }

        requireView().findViewById<EditText>(R.id.email)!!.setOnKeyListener(keyListener)
        requireView().findViewById<LinearLayout>(R.id.bottomButton)!!.setOnClickListener { bottomAction() }

        requireView().findViewById<ImageView>(R.id.imgBack)!!.setOnClickListener {
            // native back
            activity!!.onBackPressed()
        }
    }

    private fun setupUi() {
        MurgeFonts.setStyle(
            requireView().findViewById<TextView>(R.id.txtAction)!!,
            MurgeFonts.Style.SEMIBOLD
        )

        // Each edit clears any error shown on the field and re-evaluates the button, so the button
        // always reflects the current text.
        requireView().findViewById<EditText>(R.id.email)!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                requireView().findViewById<EditText>(R.id.email)!!.error = null
                updateButton()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Runs once at setup so the button state matches the field's initial text before any edit
        // happens.
        updateButton()
    }


    private fun bottomAction() {
        // The Enter-key path never touches the button, so its enabled flag is the shared gate for
        // both ways of submitting.
        if (requireView().findViewById<LinearLayout>(R.id.bottomButton).isEnabled) {
            doForgotPass()
        }
    }

    private fun updateButton() {
        // Both UiUtil checks must pass on the current text. If either fails, the button dims to
        // 0.85 alpha and is disabled, which also blocks Enter through bottomAction.
        val doEnable = UiUtil.isValidEmail(requireView().findViewById<EditText>(R.id.email)!!.text.toString()) && !UiUtil.isNull(
            requireView().findViewById<EditText>(R.id.email)!!.text.toString()
        )

        if (doEnable) {
            requireView().findViewById<LinearLayout>(R.id.bottomButton).alpha = 1.0f
            requireView().findViewById<LinearLayout>(R.id.bottomButton).isEnabled = true

        } else {
            requireView().findViewById<LinearLayout>(R.id.bottomButton).alpha = 0.85f
            requireView().findViewById<LinearLayout>(R.id.bottomButton).isEnabled = false
        }
    }

    private fun doForgotPass() {
        hideKeyboard()
        // The address is validated again at submit time. If it fails, an error popup appears in
        // loginContainer and no request is sent.
        if (!UiUtil.isValidEmail(requireView().findViewById<EditText>(R.id.email)!!.text.toString())) {
            UiUtil.showErrorPopup(R.string.error_invalid_email, requireView().findViewById(R.id.loginContainer))

        } else {
            val email = requireView().findViewById<EditText>(R.id.email)!!.text.toString()
            ObservableHelper.call(UserManager.passwordReset(email), this)
                .subscribe(object : DisposableObserver<String>() {
                    override fun onComplete() {
                        // The message shows the address captured when the request was sent,
                        // so later edits to the field do not change it.
                        if (requireView().findViewById<EditText>(R.id.email) != null) {
                            // The success text comes from a format string resource filled with the
                            // captured address.
                            UiUtil.showWarningPopup(
                                String.format(
                                    getString(R.string.message_reset_password_success),
                                    email
                                )
                                , requireView().findViewById(R.id.loginContainer))
                        }
                    }

                    // The stack trace is printed, and the throwable's message is shown as-is in an
                    // error popup.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        UiUtil.showErrorPopup(e.message, requireView().findViewById(R.id.loginContainer))
                    }

                    // The response value is ignored; only completion or error changes the screen.
                    override fun onNext(response: String) {
                    }
                })
        }
    }

    private fun hideKeyboard() {
        UiUtil.hideKeyboard(requireView())
    }

    companion object {

        /**
         * Returns a fresh fragment with no arguments, because the page reads nothing from a
         * Bundle.
         */
        internal fun newInstance(): LoginPageRecoverFragment {
            return LoginPageRecoverFragment()
        }
    }
}
