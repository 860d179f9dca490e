/*
 * Runs the onboarding login screen, which offers an email and password form plus Facebook, Google,
 * Snapchat and phone entry points. onViewCreated wires the buttons and keyboard actions, and
 * setupUi adds text watchers that re-run updateButton so the bottom button is enabled only for
 * plausible input. A tap or keyboard action goes through bottomAction, then doLogin validates the
 * fields, then login subscribes to UserManager.login behind a progress dialog. Each path reports
 * to Analytics and announces its outcome by posting an EventsBase.LoginEvent through
 * UiUtil.postEvent. The host activity must be an OnboardingActivity, and Google sign-in is
 * disconnected whenever the fragment stops.
 */
package com.dorvira.murge.ui.onboarding

import android.app.ProgressDialog
import android.content.Context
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

import com.dorvira.android.sharing.FacebookManager
import com.dorvira.android.sharing.SnapchatManager
import com.dorvira.mark2ui.BaseFragment
import com.dorvira.mark2ui.EventsBase
import com.dorvira.mark2ui.GoogleSignInManager
import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.managers.UserManager
import com.dorvira.model.data.vo.UserVO
import com.dorvira.model.io.Analytics
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.components.support.RxFragment

import io.reactivex.observers.DisposableObserver

class LoginPageLoginFragment : BaseFragment(), SocialLoginListener {

    override fun onFacebookLogin() {
        Analytics.sendScreenActionEvent("Login", "Type", "Facebook")
        Analytics.sendScreenViewEvent("Login Facebook")
        Analytics.sendScreenActionEvent("Onboarding Step")
        FacebookManager.login(activity, false, object : FacebookManager.FacebookSignInListener {
            override fun onFacebookLoggedIn(name: String) {
                // Casting the host to OnboardingActivity throws ClassCastException if the fragment
                // is attached to any other activity.
                FacebookManager.doDorviRaLogin(activity as OnboardingActivity, name)
            }

            override fun onError(s: String) {
                // requireView needs the fragment's view to still exist when this callback arrives,
                // because the error popup is anchored to loginContainer.
                UiUtil.showErrorPopup(R.string.error_login, requireView().findViewById(R.id.loginContainer))
                Analytics.sendError("Login:Facebook", s)
            }

            override fun onSuccess() {
                Analytics.sendScreenActionEvent("Login Success", "Type", "Facebook")
                UiUtil.postEvent(EventsBase.LoginEvent())
            }
        })
    }

    override fun onGoogleLogin() {
        Analytics.sendScreenActionEvent("Login", "Type", "Google")
        Analytics.sendScreenViewEvent("Login Google")
        Analytics.sendScreenActionEvent("Onboarding Step")
        // The Google flow needs the host to be an RxAppCompatActivity, not just any activity.
        GoogleSignInManager.googleLogin(activity as RxAppCompatActivity, false, object : GoogleSignInManager.GoogleSignInListener {
            override fun onGoogleLoggedIn(name: String) {
                GoogleSignInManager.doDorviRaLogin(name)
            }

            override fun onError(s: String) {
                Analytics.sendError("Login:Google", s)
                UiUtil.showErrorPopup(R.string.error_signin, requireView().findViewById(R.id.loginContainer))
            }

            override fun onSuccess() {
                Analytics.sendScreenActionEvent("Login Success", "Type", "Google")
                UiUtil.postEvent(EventsBase.LoginEvent())
            }
        })
    }

    override fun onSnapLogin() {
        Analytics.sendScreenActionEvent("Login", "Type", "Snapchat")
        Analytics.sendScreenViewEvent("Login Snapchat")
        Analytics.sendScreenActionEvent("Onboarding Step")
        SnapchatManager.login(object : SnapchatManager.Listener {
            override fun onSnapLoggedIn(name: String) {
                SnapchatManager.doDorviRaLogin(name)
            }

            override fun onLoginError(error: String) {
                Analytics.sendError("Login:Snapchat", error)
                UiUtil.showErrorPopup(R.string.error_signin, requireView().findViewById(R.id.loginContainer))
            }

            override fun getContext(): Context {
                // The !! throws if the fragment has been detached by the time the Snapchat SDK
                // asks for a context.
                return this@LoginPageLoginFragment.context!!
            }

            override fun onLoggedIn() {
                Analytics.sendScreenActionEvent("Login Success", "Type", "Snapchat")
                // This passes false, while the other success paths post the no-argument
                // LoginEvent.
                UiUtil.postEvent(EventsBase.LoginEvent(false))
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_page_login_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
        // Every editor action on either field, whatever its actionId, tries to log in. Returning
        // false leaves the default IME handling in place.
        val l = TextView.OnEditorActionListener { v, actionId, event ->
            bottomAction()
            false
        }
        requireView().findViewById<EditText>(R.id.email).setOnEditorActionListener(l)
        requireView().findViewById<EditText>(R.id.password).setOnEditorActionListener(l)

        requireView().findViewById<ImageView>(R.id.button_facebook).setOnClickListener {
            onFacebookLogin()
        }
        requireView().findViewById<ImageView>(R.id.button_google).setOnClickListener {
            onGoogleLogin()
        }
        requireView().findViewById<ImageView>(R.id.button_snap).setOnClickListener {
            onSnapLogin()
        }
        requireView().findViewById<ImageView>(R.id.button_phone).setOnClickListener {
           (activity as OnboardingActivity).togglePhoneLogin()
        }
        requireView().findViewById<LinearLayout>(R.id.bottomButton).setOnClickListener { bottomAction() }
        requireView().findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            activity!!.onBackPressed()
        }
    }

    private fun setupUi() {
        MurgeFonts.setStyle(requireView().findViewById(R.id.txtAction), MurgeFonts.Style.SEMIBOLD)
        requireView().findViewById<TextView>(R.id.recoverPass).setOnClickListener { (activity as OnboardingActivity).togglePassRecovery() }
        // Enter on key-down clicks the bottom button, so it takes the same enabled check as a tap.
        // The down event is consumed and the up event falls through.
        requireView().findViewById<EditText>(R.id.password).setOnKeyListener { v, keyCode, event ->
            if(keyCode == KeyEvent.KEYCODE_ENTER) {
                if(event.action == KeyEvent.ACTION_DOWN) {
                    requireView().findViewById<LinearLayout>(R.id.bottomButton).performClick()
                    true
                } else false
            } else false
        }
        requireView().findViewById<EditText>(R.id.email).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Typing clears any error that doLogin left on the field and re-checks whether the
                // button may be enabled.
                requireView().findViewById<EditText>(R.id.email).error = null
                updateButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        requireView().findViewById<EditText>(R.id.password).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<EditText>(R.id.password).error = null
                updateButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // This runs once at setup so the button starts dimmed and disabled while both fields are
        // empty.
        updateButton()
    }

    private fun bottomAction() {
        // Keyboard paths reach this method directly, so the enabled flag is the only thing
        // stopping them from logging in with a half-filled form.
        if (requireView().findViewById<LinearLayout>(R.id.bottomButton).isEnabled)
            doLogin()
    }

    private fun hasValidEmail(): Boolean {
        return UiUtil.isValidEmail(requireView().findViewById<EditText>(R.id.email).text.toString())
    }

    private fun hasValidPassword(): Boolean {
        return UiUtil.isValidPassword(requireView().findViewById<EditText>(R.id.password).text.toString())
    }

    private fun updateButton() {
        // The button needs a valid email and non-empty text in both fields, but password rules are
        // not checked here. For example, a valid email with the password "a" enables the button,
        // and doLogin then shows error_password_length if isValidPassword rejects it.
        val enabled = UiUtil.isValidEmail(requireView().findViewById<EditText>(R.id.email).text.toString()) &&
                !UiUtil.isNull(requireView().findViewById<EditText>(R.id.email).text.toString()) &&
                !UiUtil.isNull(requireView().findViewById<EditText>(R.id.password).text.toString())
        if (enabled) {
            requireView().findViewById<LinearLayout>(R.id.bottomButton).alpha = 1f
            requireView().findViewById<LinearLayout>(R.id.bottomButton).isEnabled = true
        } else {
            // Disabled state is shown by dimming to 0.85 alpha as well as turning off clicks.
            requireView().findViewById<LinearLayout>(R.id.bottomButton).alpha = 0.85f
            requireView().findViewById<LinearLayout>(R.id.bottomButton).isEnabled = false

        }
    }

    private fun doLogin() {
        // Email is checked before password, so only the first failing field gets an error and
        // focus. The password error appears only after the email passes.
        if (!hasValidEmail()) {
            requireView().findViewById<EditText>(R.id.email).error = getString(R.string.error_invalid_email)
            requireView().findViewById<EditText>(R.id.email).requestFocus()
            return
        }
        if (!hasValidPassword()) {
            requireView().findViewById<EditText>(R.id.password).error = getString(R.string.error_password_length)
            requireView().findViewById<EditText>(R.id.password).requestFocus()
            return
        }

        val email = requireView().findViewById<EditText>(R.id.email).text.toString()
        val password = requireView().findViewById<EditText>(R.id.password).text.toString()
        login(email, password)
    }

    private fun login(email: String, password: String) {
        Analytics.sendScreenActionEvent("Login", "Type", "Email")
        // The dialog is indeterminate. Only onComplete or onError dismiss it, so onNext leaves it
        // showing until the stream completes.
        val dialog = ProgressDialog.show(activity, null,
                getString(R.string.logging_in), true)
        // The cast requires this fragment to also be an RxFragment, which ObservableHelper.call
        // takes alongside the login observable.
        ObservableHelper.call(UserManager.login(email, password), this as RxFragment).subscribe(object : DisposableObserver<UserVO>() {
            override fun onComplete() {
                dialog.dismiss()
            }

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
                dialog.dismiss()
                // The raw throwable message is shown to the user and may be null.
                UiUtil.showErrorPopup(throwable.message, requireView().findViewById(R.id.loginContainer))
                // A null message is sent as an empty string so the analytics call always gets a
                // String.
                Analytics.sendError("Login (email)", throwable.message ?: "")
                // Failure is also posted as a LoginEvent carrying the throwable, so subscribers
                // hear about both outcomes through the same event type.
                UiUtil.postEvent(EventsBase.LoginEvent(throwable))
            }

            override fun onNext(user: UserVO) {
                Analytics.sendScreenActionEvent("Login Success", "Type", "Email")
                UiUtil.postEvent(EventsBase.LoginEvent())

            }
        })
        // The keyboard is hidden as soon as the request is subscribed, without waiting for its
        // result.
        hideKeyboard()
    }

    private fun hideKeyboard() {
        // The !! throws if the view has already been destroyed.
        UiUtil.hideKeyboard(view!!)
    }

    override fun onStop() {
        super.onStop()
        // Google sign-in state is cleared on every stop, including when the user briefly leaves
        // the screen.
        GoogleSignInManager.clearAndDisconnect()
    }

    companion object {
        /**
         * This is the factory the onboarding flow uses. It takes no arguments, so the fragment has
         * no state to restore from a Bundle.
         */
        internal fun newInstance(): LoginPageLoginFragment {
            return LoginPageLoginFragment()
        }
    }
}
