/*
 * Shows one step of a multi-step sign-up flow, picked by the OnboardingActivity.State stored in
 * the fragment arguments: email, phone number, phone code, one of the username variants, password
 * or password confirmation. setupUi shows and hides fields for that step and attaches text
 * watchers. Each watcher calls updateButton, which enables the bottom button only when the step's
 * check passes. The button and the Enter key both run doNextNavigationOrSignup, which sends the
 * typed value to OnboardingActivity, registers a phone number, or hands the username to a social
 * login manager. Views are looked up with requireView() on every access, so these methods must
 * only run while the fragment's view exists.
 */
package com.dorvira.murge.ui.onboarding

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputLayout
import com.lamudi.phonefield.Country
import com.lamudi.phonefield.PhoneInputLayout
import com.dorvira.android.DorviRaEngine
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

import io.reactivex.observers.DisposableObserver

import java.util.Locale

/**
 * One instance serves one step. The activity reads its callbacks through SocialLoginListener, and
 * the social buttons call them directly.
 */
class SignUpPagerFragment : BaseFragment(), SocialLoginListener {

  /**
   * Set in onCreateView before onViewCreated uses it. Reading it earlier throws, because the
   * property is lateinit.
   */
  private lateinit var state: OnboardingActivity.State

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Get state from fragment arguments
    val v = inflater.inflate(R.layout.signup_pager_fragment, container, false)
    // The fragment must be created through newInstance. Without arguments the !! throws, and the
    // cast fails if the stored value is not a State.
    state = arguments!!.getSerializable(SIGNUP_STATE) as OnboardingActivity.State

    return v
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Runs before the key listeners are attached. setupUi also sets the field types and filters,
    // and the first enabled state of the button.
    setupUi(state)

    // Reacts only to ACTION_DOWN, so one Enter press (down, then up) advances once. The down event
    // is consumed; the up event and all other keys return false and pass through.
    val enterKey = View.OnKeyListener { _, keyCode, event ->
      if (keyCode == KeyEvent.KEYCODE_ENTER) {
        if (event.action == KeyEvent.ACTION_DOWN) {
          doNextNavigationOrSignup()
          return@OnKeyListener true
        }
      }
      false
    }

    // The same listener goes on both the email and password fields, so Enter behaves like the
    // bottom button on every text step.
    requireView().findViewById<AutoCompleteTextView>(R.id.email).setOnKeyListener(enterKey)
    requireView().findViewById<EditText>(R.id.password).setOnKeyListener(enterKey)

    initTermsButton()
    // Set up for every state; setupUi decides whether the phone field is visible.
    initPhone()

    // Focus is requested after a delay, so it happens after the view has been laid out.
    setFocus()

    requireView().findViewById<ImageView>(R.id.button_facebook).setOnClickListener { onFacebookLogin() }
    requireView().findViewById<ImageView>(R.id.button_google).setOnClickListener { onGoogleLogin() }
    // Switching to phone login is left to the activity; this fragment only forwards the click.
    requireView().findViewById<ImageView>(R.id.button_phone).setOnClickListener { (activity as OnboardingActivity).togglePhoneLogin() }
    requireView().findViewById<ImageView>(R.id.button_snap).setOnClickListener { onSnapLogin() }

    requireView().findViewById<ImageView>(R.id.imgBack).setOnClickListener { doBackNavigation() }
    // Goes through the same guard as Enter: a disabled button makes the call return without doing
    // anything.
    requireView().findViewById<LinearLayout>(R.id.bottomButton).setOnClickListener { doNextNavigationOrSignup() }

  }

  /**
   * Presets the phone field from the device locale's country code and validates it on every edit.
   */
  private fun initPhone() {
    requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).setHint(R.string.phone_hint)
    requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).editText!!.setTextColor(Color.WHITE)
    requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).setDefaultCountry(Locale.getDefault().country)
    requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).editText!!.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

      }

      override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

      }

      // An empty field clears the error. Only non-empty text that the phone layout rejects shows
      // an error. updateButton runs on both paths, so the button follows the field's validity.
      override fun afterTextChanged(editable: Editable) {
        if (requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout) == null) return

        if (!UiUtil.isNull(editable.toString())) {
          if (!requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).isValid) {
            // The error text is a literal, not a string resource.
            requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).setError("Invalid number")
            updateButton()
            return
          }
        }
        requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).setError(null)
        updateButton()
      }
    })
  }

  /**
   * Builds "part1 part2" with only part2 clickable. For example, if part1 has 10 characters and
   * part2 has 5, the message has 16 characters and the span covers indexes 11 to 16.
   */
  private fun initTermsButton() {
    val part1 = getString(R.string.by_signing_up_you_agree_to_the)
    val part2 = getString(R.string.terms_of_use)
    val message = "$part1 $part2"

    // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
    requireView().findViewById<TextView>(R.id.terms_button).movementMethod = LinkMovementMethod.getInstance()

    val ss = SpannableString(message)
    val t: ClickableSpan = object : ClickableSpan() {
      override fun onClick(widget: View) {
        Analytics.sendScreenActionEvent("T&C")
        // Each tap creates a new WebView that loads the terms URL from the engine and shows it
        // inside a dialog with a single OK button.
        val terms = WebView(activity!!)
        terms.loadUrl(DorviRaEngine.engine().termsUrl())

        AlertDialog.Builder(activity!!)
                .setView(terms)
                .setPositiveButton(android.R.string.ok, null).show()
      }

      // Overrides the default drawing of a clickable span: it sets only the underline and leaves
      // the paint colour unchanged.
      override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = true
      }
    }
    // The span starts at message.length - part2.length, so it covers exactly part2 after the
    // separating space.
    ss.setSpan(t, message.length - part2.length, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    requireView().findViewById<TextView>(R.id.terms_button).text = ss
  }

  /**
   * Refills the field from the activity's shared user on every resume, so returning to a page
   * restores the earlier value. setText fires the email watcher, which refreshes the button and
   * can start a username check.
   */
  override fun onResume() {
    super.onResume()

    // Returns when the fragment is detached or hosted by another activity, because the cast below
    // needs OnboardingActivity.
    if (activity == null) return

    if (activity !is OnboardingActivity) return

    val u = (activity as OnboardingActivity).user

    if (state == OnboardingActivity.State.SIGNUP_EMAIL) {
      requireView().findViewById<AutoCompleteTextView>(R.id.email).setText(u.email)
    } else if (state == OnboardingActivity.State.SIGNUP_USERNAME
            || state == OnboardingActivity.State.SIGNUP_USERNAME_SNAP || state == OnboardingActivity.State.SIGNUP_USERNAME_GOOGLE || state == OnboardingActivity.State.SIGNUP_USERNAME_FACEBOOK) {
      // All four username states share the email field and load it from user.username.
      requireView().findViewById<AutoCompleteTextView>(R.id.email).setText(u.username)
    }
  }

  /**
   * Chooses the field to focus for the step, after 250 ms on a Handler bound to the calling
   * thread's looper. Each Runnable first checks view?. and returns if the view was destroyed
   * during the delay. States not listed here get no automatic focus.
   */
  private fun setFocus() {
    if (state == OnboardingActivity.State.SIGNUP_USERNAME ||
            state == OnboardingActivity.State.SIGNUP_USERNAME_SNAP ||
            state == OnboardingActivity.State.SIGNUP_USERNAME_GOOGLE ||
            state == OnboardingActivity.State.SIGNUP_USERNAME_FACEBOOK ||
            state == OnboardingActivity.State.SIGNUP_EMAIL ||
            state == OnboardingActivity.State.PHONE_CODE) {
      Handler().postDelayed(object : Runnable {
        override fun run() {
          // PHONE_CODE also focuses this layout, because setupUi places the code entry in the
          // email field.
          if (view?.findViewById<TextInputLayout>(R.id.emailTextInputLayout) == null) return
          requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).isFocusable = true
          requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).requestFocus()
          if (state == OnboardingActivity.State.SIGNUP_USERNAME) {
            // Only plain SIGNUP_USERNAME gets the no-suggestions raw input type and selectable
            // text; the social username variants keep the settings from setupUi.
            requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).editText!!.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
            requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).editText!!.setTextIsSelectable(true)
          }
          UiUtil.showKeyboard(requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).editText)
        }
      }, 250)
    } else if (state == OnboardingActivity.State.PHONE) {
      Handler().postDelayed(object : Runnable {
        override fun run() {
          // The phone step focuses the inner EditText of the phone layout, not the layout itself.
          if (view?.findViewById<PhoneInputLayout>(R.id.phone_input_layout) == null) return
          requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).editText!!.isFocusable = true
          requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).editText!!.requestFocus()
          UiUtil.showKeyboard(requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).editText)
        }
      }, 250)
    } else if (state == OnboardingActivity.State.SIGNUP_PASSWORD || state == OnboardingActivity.State.SIGNUP_CONFIRM_PASS) {
      // Password and confirmation share one field; setupUi changes its hint for the confirmation
      // step.
      Handler().postDelayed(object : Runnable {
        override fun run() {
          if (view?.findViewById<TextInputLayout>(R.id.passwordInputLayout) == null) return
          requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout).editText!!.isFocusable = true
          requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout).editText!!.requestFocus()
          UiUtil.showKeyboard(requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout).editText)
        }
      }, 250)
    }
  }

  /**
   * The parameter shadows the field, and onViewCreated passes the field itself. The else branch
   * covers SIGNUP_CONFIRM_PASS and any state not listed. It is the only branch whose action label
   * is sign_up instead of next.
   */
  private fun setupUi(state: OnboardingActivity.State?) {
    MurgeFonts.setStyle(requireView().findViewById<TextView>(R.id.txtAction),  MurgeFonts.Style.SEMIBOLD)
    MurgeFonts.setStyle(requireView().findViewById<TextView>(R.id.tips),  MurgeFonts.Style.REGULAR)

    when (state) {
      // The email step is the only one that keeps the social buttons; every other branch hides the
      // social_buttons container.
      OnboardingActivity.State.SIGNUP_EMAIL -> {
        requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.button_facebook).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.button_google).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.button_phone).visibility = View.VISIBLE

        requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).visibility = View.GONE

        requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).hint = getString(R.string.sign_up_redesign_email_hint)
        requireView().findViewById<AutoCompleteTextView>(R.id.email).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        requireView().findViewById<TextView>(R.id.tips).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.txtAction).text = getString(R.string.next)
      }

      OnboardingActivity.State.PHONE -> {
        requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.social_buttons).visibility = View.GONE

        requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).visibility = View.VISIBLE

        requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).hint = getString(R.string.sign_up_redesign_phone_code_hint)
        requireView().findViewById<AutoCompleteTextView>(R.id.email).inputType = InputType.TYPE_CLASS_NUMBER
        requireView().findViewById<TextView>(R.id.tips).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.txtAction).text = getString(R.string.next)
      }

      OnboardingActivity.State.PHONE_CODE -> {
        requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.social_buttons).visibility = View.GONE

        requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).visibility = View.GONE

        requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).hint = getString(R.string.sign_up_redesign_phone_code_hint)
        requireView().findViewById<AutoCompleteTextView>(R.id.email).inputType = InputType.TYPE_CLASS_NUMBER
        requireView().findViewById<TextView>(R.id.tips).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tips).text = getString(R.string.sign_up_redesign_tips_phone)
        requireView().findViewById<TextView>(R.id.txtAction).text = getString(R.string.next)
      }

      // All four username variants share one layout; they differ only in what
      // doNextNavigationOrSignup does later.
      OnboardingActivity.State.SIGNUP_USERNAME, OnboardingActivity.State.SIGNUP_USERNAME_SNAP, OnboardingActivity.State.SIGNUP_USERNAME_GOOGLE, OnboardingActivity.State.SIGNUP_USERNAME_FACEBOOK -> {
        requireView().findViewById<LinearLayout>(R.id.social_buttons).visibility = View.GONE
        requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).visibility = View.GONE

        requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).hint = getString(R.string.sign_up_redesign_username_hint)
        requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tips).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tips).text = getString(R.string.sign_up_redesign_tips_username)
        // Limits usernames to 15 characters. Assigning the array replaces any filters the field
        // already had.
        requireView().findViewById<AutoCompleteTextView>(R.id.email).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(15))
        requireView().findViewById<AutoCompleteTextView>(R.id.email).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_VARIATION_FILTER

        requireView().findViewById<TextView>(R.id.txtAction).text = getString(R.string.next)
      }

      OnboardingActivity.State.SIGNUP_PASSWORD -> {
        requireView().findViewById<LinearLayout>(R.id.social_buttons).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout).visibility = View.VISIBLE

        requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).visibility = View.GONE
        requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tips).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tips).text = getString(R.string.sign_up_redesign_tips_pass)
        requireView().findViewById<TextView>(R.id.txtAction).text = getString(R.string.next)
      }

      else -> {
        requireView().findViewById<LinearLayout>(R.id.social_buttons).visibility = View.GONE
        requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout).visibility = View.VISIBLE
        requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout).hint = getString(R.string.sign_up_redesign_confirm_password)
        requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).visibility = View.GONE
        requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tips).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tips).text = getString(R.string.sign_up_redesign_tips_confirm_pass)
        requireView().findViewById<TextView>(R.id.txtAction).text = getString(R.string.sign_up)
      }
    }

    // Inside post, it is the clicked view (the email field), passed in by the click lambda. Focus
    // and the keyboard are applied one frame later.
    requireView().findViewById<AutoCompleteTextView>(R.id.email).setOnClickListener {
      requireView().findViewById<AutoCompleteTextView>(R.id.email).post {
        requireView().findViewById<AutoCompleteTextView>(R.id.email).isFocusable = true
        requireView().findViewById<AutoCompleteTextView>(R.id.email).requestFocus()
        UiUtil.showKeyboard(it)
      }
    }

    requireView().findViewById<AutoCompleteTextView>(R.id.email).addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

      }

      override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

      }

      // Clears any error first, so a stale "taken" or "invalid" message disappears on the next
      // edit. In username states, text of two or more valid characters starts
      // checkUsernameAvailable(false), which can only mark the name as taken and never advances.
      // For example, typing "a" then "ab" starts one check, for "ab".
      override fun afterTextChanged(editable: Editable) {

        if (requireView().findViewById<AutoCompleteTextView>(R.id.email) == null) return

        requireView().findViewById<AutoCompleteTextView>(R.id.email).error = null

        if (state == OnboardingActivity.State.SIGNUP_USERNAME
                || state == OnboardingActivity.State.SIGNUP_USERNAME_SNAP
                || state == OnboardingActivity.State.SIGNUP_USERNAME_GOOGLE
                || state == OnboardingActivity.State.SIGNUP_USERNAME_FACEBOOK) {
          if (containsInvalidCharacters(requireView().findViewById<AutoCompleteTextView>(R.id.email).text.toString())) {
            requireView().findViewById<AutoCompleteTextView>(R.id.email).error = getString(R.string.sign_up_redesign_error_username)
          } else {
            if (requireView().findViewById<AutoCompleteTextView>(R.id.email).text.toString().length > 1)
              checkUsernameAvailable(false)
          }
        }
        // Runs for every state, not only the username states.
        updateButton()
      }
    })

    requireView().findViewById<EditText>(R.id.password).addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

      }

      override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

      }

      override fun afterTextChanged(editable: Editable) {
        // Clears the error on edit, then re-checks. hasValidPassword decides which rule applies in
        // this step.
        requireView().findViewById<EditText>(R.id.password).error = null
        updateButton()
      }
    })

    // Sets the button state before any typing, so an empty field starts disabled when its check
    // fails.
    updateButton()
  }

  /**
   * Returns true at the first character that is not a letter or digit, not lowercase, and not '_'.
   * Uppercase and non-ASCII letters are allowed. For example, "Ab_1" gives false; "a-b" gives true
   * at '-'; "" gives false.
   */
  private fun containsInvalidCharacters(username: String): Boolean {
    for (element in username) {
      if (!Character.isLetterOrDigit(element)
              && !Character.isLowerCase(element)
              && element != '_') {
        return true
      }
    }
    return false
  }

  /**
   * The order of branches matters. With nameIsFree = false, all four username states only start
   * the remote check. When that check calls back with true, SNAP, GOOGLE and FACEBOOK reach their
   * managers, and plain SIGNUP_USERNAME falls through to the final else and forwards the text.
   */
  fun doNextNavigationOrSignup(nameIsFree: Boolean = false) {
    // Only proceed when the bottom button exists and is enabled
    if (requireView().findViewById<LinearLayout>(R.id.bottomButton) == null) return
    if (!requireView().findViewById<LinearLayout>(R.id.bottomButton).isEnabled) return

    // Both password states forward the password text; the activity decides what to do next based
    // on the state.
    if (state == OnboardingActivity.State.SIGNUP_CONFIRM_PASS || state == OnboardingActivity.State.SIGNUP_PASSWORD) {
      (activity as OnboardingActivity).toggleForwardSignupNavigation(state, requireView().findViewById<TextInputLayout>(R.id.passwordInputLayout).editText!!.text.toString())
    } else if (!nameIsFree && (state == OnboardingActivity.State.SIGNUP_USERNAME || state == OnboardingActivity.State.SIGNUP_USERNAME_SNAP
            || state == OnboardingActivity.State.SIGNUP_USERNAME_GOOGLE || state == OnboardingActivity.State.SIGNUP_USERNAME_FACEBOOK)) {
      // The name is checked locally first and then remotely. The page advances only when
      // checkUsernameAvailable's onNext finds it free and comes back here, never directly.
      if (hasValidUsername()) checkUsernameAvailable(true)
    } else if (state == OnboardingActivity.State.PHONE) {
      // Builds the dialling prefix from the selected country. For example, dial code "44" gives
      // "+44", and a typed "+447700…" is sent as "7700…" with the code passed separately.
      val code = "+" + (requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).spinner.selectedItem as Country).dialCode

      var number = requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).editText!!.text.toString()
      if (number.startsWith(code)) number = number.replace(code, "")

      // On success the returned phone token is forwarded to the activity for this step. On error
      // only a message is shown, and the page stays where it is.
      ObservableHelper.call(UserManager.registerPhone(code, number), this)
              .subscribe(object : DisposableObserver<String>() {
                override fun onNext(phoneToken: String) {
                  (activity as OnboardingActivity).toggleForwardSignupNavigation(state, phoneToken)
                }

                override fun onError(e: Throwable) {
                  UiUtil.showInfo(R.string.error_registering_phone)
                }

                override fun onComplete() {

                }
              })
    } else if (state == OnboardingActivity.State.SIGNUP_USERNAME_SNAP) {
      // Reached only through the availability callback, with the name already checked and free.
      SnapchatManager.doDorviRaLogin(requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).editText!!.text.toString())
    } else if (state == OnboardingActivity.State.SIGNUP_USERNAME_GOOGLE) {
      GoogleSignInManager.doDorviRaLogin(requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).editText!!.text.toString())
    } else if (state == OnboardingActivity.State.SIGNUP_USERNAME_FACEBOOK) {
      FacebookManager.doDorviRaLogin(activity as OnboardingActivity, requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).editText!!.text.toString())
    } else {
      (activity as OnboardingActivity).toggleForwardSignupNavigation(state, requireView().findViewById<TextInputLayout>(R.id.emailTextInputLayout).editText!!.text.toString())
    }
  }

  /**
   * Captures the name before the asynchronous fetch, so onNext can tell whether the field still
   * holds the same text when the result arrives.
   */
  private fun checkUsernameAvailable(continueIfAvailable: Boolean) {
    val nameToCheck = requireView().findViewById<AutoCompleteTextView>(R.id.email).text.toString()

    ObservableHelper.call(UserManager.fetch(requireView().findViewById<AutoCompleteTextView>(R.id.email).text.toString()), this@SignUpPagerFragment)
            .subscribe(object : DisposableObserver<UserVO>() {
              // Errors are ignored: no message is shown and the page does not advance.
              override fun onError(e: Throwable) {

              }

              override fun onNext(user: UserVO) {
                // Ignore results for a name that is no longer in the field, or whose page is gone
                if (nameToCheck != view?.findViewById<AutoCompleteTextView>(R.id.email)?.text.toString()) return

                // An id of zero or less means no existing user has this name. The page advances
                // only when the caller asked for it. A positive id marks the name as taken,
                // whatever the caller asked.
                if (user.id <= 0L) {
                  if (continueIfAvailable) {
                    doNextNavigationOrSignup(true)
                  }
                } else {
                  requireView().findViewById<AutoCompleteTextView>(R.id.email).error = getString(R.string.username_taken)
                }
              }

              override fun onComplete() {

              }
            })
  }

  /**
   * Needs both the local character rule and UiUtil's sign-up username rule to pass.
   */
  private fun hasValidUsername(): Boolean {
    val username = requireView().findViewById<AutoCompleteTextView>(R.id.email).text.toString()
    return !containsInvalidCharacters(username) && UiUtil.isValidUsernameForSignUp(username)
  }

  private fun hasValidEmail(): Boolean {
    return UiUtil.isValidEmail(requireView().findViewById<AutoCompleteTextView>(R.id.email).text.toString())
  }

  private fun hasValidPhone(): Boolean {
    return requireView().findViewById<PhoneInputLayout>(R.id.phone_input_layout).isValid
  }

  /**
   * Any non-empty code is accepted here.
   */
  private fun hasValidPhoneCode(): Boolean {
    return requireView().findViewById<AutoCompleteTextView>(R.id.email).text.isNotEmpty()
  }

  /**
   * The confirmation step passes only when the text equals the password stored on the activity's
   * user. The first password step uses UiUtil's sign-up password rule.
   */
  private fun hasValidPassword(): Boolean {
    return if (state == OnboardingActivity.State.SIGNUP_CONFIRM_PASS) {
      ((activity as OnboardingActivity).user).password == requireView().findViewById<EditText>(R.id.password).text.toString()
    } else {
      UiUtil.isValidSignupPassword(requireView().findViewById<EditText>(R.id.password).text.toString())
    }
  }

  /**
   * The else branch covers both password states. The bottom button is the only gate that
   * doNextNavigationOrSignup checks.
   */
  private fun updateButton() {
    val isEnabled = when (state) {
      OnboardingActivity.State.SIGNUP_EMAIL -> hasValidEmail()
      OnboardingActivity.State.SIGNUP_USERNAME, OnboardingActivity.State.SIGNUP_USERNAME_SNAP, OnboardingActivity.State.SIGNUP_USERNAME_GOOGLE, OnboardingActivity.State.SIGNUP_USERNAME_FACEBOOK -> hasValidUsername()
      OnboardingActivity.State.PHONE -> hasValidPhone()
      OnboardingActivity.State.PHONE_CODE -> hasValidPhoneCode()
      else -> hasValidPassword()
    }

    if (isEnabled) {
      requireView().findViewById<LinearLayout>(R.id.bottomButton).isEnabled = true
      requireView().findViewById<LinearLayout>(R.id.bottomButton).alpha = 1f
    } else {
      requireView().findViewById<LinearLayout>(R.id.bottomButton).isEnabled = false
      // A disabled button is only slightly faded: alpha 0.85 instead of 1.
      requireView().findViewById<LinearLayout>(R.id.bottomButton).alpha = 0.85f
    }
  }

  /**
   * Logs three analytics events, then starts the Facebook flow. A login that needs a username goes
   * forward with the marker "FACEBOOK". A completed login posts LoginEvent(true). Errors show a
   * popup in the activity's signupContainer.
   */
  override fun onFacebookLogin() {
    Analytics.sendScreenActionEvent("Signup", "Type", "Facebook")
    Analytics.sendScreenViewEvent("Signup Facebook")
    Analytics.sendScreenActionEvent("Onboarding Step")

    FacebookManager.login(activity, true, object : FacebookManager.FacebookSignInListener {
      override fun onError(message: String) {
        UiUtil.showErrorPopup(R.string.error_signin, activity!!.findViewById<RelativeLayout>(R.id.signupContainer))
        Analytics.sendError("Login:Facebook", message)
      }

      override fun onSuccess() {
        Analytics.sendScreenActionEvent("Signup Success", "Type", "Facebook")
        UiUtil.postEvent(EventsBase.LoginEvent(true))
      }

      override fun onFacebookLoggedIn(username: String) {
        (activity as OnboardingActivity).toggleForwardSignupNavigation(state, "FACEBOOK")
      }
    })
  }

  /**
   * Mirrors the Facebook flow: the marker is "GOOGLE", and the activity is cast to
   * RxAppCompatActivity for the manager.
   */
  override fun onGoogleLogin() {
    Analytics.sendScreenActionEvent("Signup", "Type", "Google")
    Analytics.sendScreenViewEvent("Signup Google")
    Analytics.sendScreenActionEvent("Onboarding Step")

    GoogleSignInManager.googleLogin(
        activity as RxAppCompatActivity,
        true,
        object : GoogleSignInManager.GoogleSignInListener {
          override fun onGoogleLoggedIn(username: String) {
            (activity as OnboardingActivity).toggleForwardSignupNavigation(state, "GOOGLE")
          }

          override fun onError(message: String) {
            Analytics.sendError("Login:Google", message)
            UiUtil.showErrorPopup(R.string.error_signin, activity!!.findViewById<RelativeLayout>(R.id.signupContainer))
          }

          override fun onSuccess() {
            Analytics.sendScreenActionEvent("Signup Success", "Type", "Google")
            UiUtil.postEvent(EventsBase.LoginEvent(true))
          }
        })
  }

  /**
   * Mirrors the other social flows with the marker "SNAP". getContext uses context!!, so it throws
   * if the manager asks after the fragment has detached.
   */
  override fun onSnapLogin() {
    Analytics.sendScreenActionEvent("Signup", "Type", "Snapchat")
    Analytics.sendScreenViewEvent("Signup Snapchat")
    Analytics.sendScreenActionEvent("Onboarding Step")

    SnapchatManager.signup(object : SnapchatManager.Listener {
      override fun onSnapLoggedIn(username: String) {
        (activity as OnboardingActivity).toggleForwardSignupNavigation(state, "SNAP")
      }

      override fun getContext(): Context {
        return context!!
      }

      override fun onLoggedIn() {
        Analytics.sendScreenActionEvent("Signup Success", "Type", "Snapchat")
        UiUtil.postEvent(EventsBase.LoginEvent(true))
      }

      override fun onLoginError(message: String) {
        Analytics.sendError("Login:Snapchat", message)
        UiUtil.showErrorPopup(R.string.error_signin, activity!!.findViewById<RelativeLayout>(R.id.signupContainer))
      }
    })
  }

  /**
   * Back is left to the activity's own back handling.
   */
  fun doBackNavigation() {
    activity!!.onBackPressed()
  }

  companion object {
    /**
     * The key under which newInstance stores the state and onCreateView reads it back.
     */
    const val SIGNUP_STATE = "OnboardingActivity.State"

    /**
     * The factory that onCreateView expects. Creating the fragment any other way leaves the
     * arguments null.
     */
    fun newInstance(state: OnboardingActivity.State): SignUpPagerFragment {
      val fragment = SignUpPagerFragment()

      val args = Bundle()
      args.putSerializable(SIGNUP_STATE, state)
      fragment.arguments = args

      return fragment
    }
  }
}
