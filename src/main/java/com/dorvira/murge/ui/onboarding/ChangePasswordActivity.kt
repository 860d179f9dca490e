/*
 * A password-reset screen that takes a reset token from the launching intent's URI and sends it
 * with a new password chosen by the user. Each edit to either field recomputes the error text
 * shown on the fields. `updateButton` then enables the save button only when neither field shows
 * an error. `performSave` checks those same error flags before sending the request. Every result
 * popup, success or failure, closes the activity when it is clicked.
 */
package com.dorvira.murge.ui.onboarding

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.ButterKnife
import butterknife.OnClick

import com.dorvira.mark2ui.BaseActivity
import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.managers.UserManager
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts

import io.reactivex.observers.DisposableObserver

import okhttp3.ResponseBody

import retrofit2.HttpException
import retrofit2.Response

class ChangePasswordActivity : BaseActivity() {

    /**
     * Reset token sent with the new password; it stays empty when the intent has no data URI or
     * the URI lacks the query parameter.
     */
    private var token = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.change_password_activity)
        ButterKnife.bind(this)

        if (intent.data != null) {
            val uri = intent.data
            // A missing `reset_password_token` parameter gives null, which the elvis turns into an
            // empty string.
            token = uri!!.getQueryParameter("reset_password_token") ?: ""
        }

        initUi()
    }

    private fun initUi() {
        val textActionButton = findViewById<TextView>(R.id.txtAction)
        textActionButton.text = getString(R.string.save_changes)

        val textAction = findViewById<TextView>(R.id.txtAction)
        MurgeFonts.setStyle(textAction, MurgeFonts.Style.SEMIBOLD)

        val etPassword = findViewById<EditText>(R.id.password)
        // Edits to the password field also recheck the confirm field, since a match depends on
        // both values. For example, with confirm holding "secret1", changing the password from
        // "secret1" to "secret12" puts the mismatch error on confirm even though confirm was not
        // edited.
        etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            // Recomputes the password field's error and the confirm field's mismatch error.
            override fun afterTextChanged(editable: Editable) {
                if (!hasValidPassword()) {
                    val etPassword = findViewById<EditText>(R.id.password)
                    etPassword.error = getString(R.string.error_password_length)
                } else {
                    val etPassword = findViewById<EditText>(R.id.password)
                    etPassword.error = null
                }
                val etConfirm = findViewById<EditText>(R.id.confirmPassword)
                etConfirm.error = if (passwordsMatch()) null else getString(R.string.passwords_do_not_match)
                updateButton()
            }
        })

        val etConfirmPassword = findViewById<EditText>(R.id.confirmPassword)
        // This watcher sets only the confirm field's error; the password field's length error is
        // left as the password watcher last set it.
        etConfirmPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (!passwordsMatch())
                {
                    val etConfirmPassword = findViewById<EditText>(R.id.confirmPassword)
                    etConfirmPassword.error = getString(R.string.passwords_do_not_match)
                } else {
                    val etConfirmPassword = findViewById<EditText>(R.id.confirmPassword)
                    etConfirmPassword.error = null
                }
                updateButton()
            }
        })
        // No watcher has fired yet and both errors start null, so the button begins enabled.
        updateButton()
    }

    @OnClick(R.id.bottomButton)
    fun performSave(){
        val etPassword = findViewById<EditText>(R.id.password)
        if (etPassword.error != null)
            return
        val etConfirmPassword = findViewById<EditText>(R.id.confirmPassword)
        if (etConfirmPassword.error != null)
            return

        val etPasswordText = findViewById<EditText>(R.id.password)
        // The typed password is sent as-is, together with `token`, which may be empty.
        ObservableHelper.call(UserManager.changePassWithToken(etPasswordText.text.toString(), token), this)
                    .subscribe(object : DisposableObserver<Response<ResponseBody>>() {
                        override fun onComplete() {}

                        // HttpException failures show a popup by status code; any other error
                        // shows the failure popup.
                        override fun onError(e: Throwable) {
                            if (e is HttpException) {
                                // An `HttpException` carrying code 200 is still shown as a
                                // success.
                                if (e.code() == 200) {
                                    UiUtil.showSuccessMessage(R.string.password_changed_successfully, findViewById(R.id.container), object : View.OnClickListener {
                                        override fun onClick(view: View) {
                                            finish()
                                        }
                                    })
                                } else {
                                    UiUtil.showErrorPopup(R.string.password_changed_failed, findViewById(R.id.container), object : View.OnClickListener {
                                        override fun onClick(view: View) {
                                            finish()
                                        }
                                    })
                                }
                            } else {
                                UiUtil.showErrorPopup(R.string.password_changed_failed, findViewById(R.id.container), object : View.OnClickListener {
                                    override fun onClick(view: View) {
                                        finish()
                                    }
                                })
                            }
                        }

                        // A 200 response shows the success message; any other code shows the
                        // failure popup.
                        override fun onNext(responseBody: Response<ResponseBody>) {
                            if (responseBody.code() == 200) {
                                UiUtil.showSuccessMessage(R.string.password_changed_successfully, findViewById(R.id.container), object : View.OnClickListener {
                                    override fun onClick(view: View) {
                                        finish()
                                    }
                                })
                            } else {
                                UiUtil.showErrorPopup(R.string.password_changed_failed, findViewById(R.id.container), object : View.OnClickListener {
                                    override fun onClick(view: View) {
                                        finish()
                                    }
                                })
                            }
                        }
                    })
    }

    /**
     * The empty body means this screen takes no action when `onLoggedOut` is called.
     */
    override fun onLoggedOut() {

    }

    /**
     * Text that `UiUtil.isNull` accepts counts as valid, so clearing the field removes the length
     * error. Only other text is passed to `UiUtil.isValidPassword`.
     */
    private fun hasValidPassword(): Boolean {
        val etValue = findViewById<EditText>(R.id.password)
        if (!UiUtil.isNull(etValue.text.toString())) {
            val etValue = findViewById<EditText>(R.id.password)
            if (!UiUtil.isValidPassword(etValue.text.toString())) {
                return false
            }
        }
        return true
    }

    /**
     * This is plain, case-sensitive string equality, so two empty fields count as matching.
     */
    private fun passwordsMatch(): Boolean {
        val etPassword = findViewById<EditText>(R.id.password)
        val etPasswordText = etPassword.text.toString()
        val etConfirmPassword = findViewById<EditText>(R.id.confirmPassword)
        val etConfirmPasswordText = etConfirmPassword.text.toString()
        return  etPasswordText == etConfirmPasswordText
    }

    /**
     * The button is enabled at full opacity only when both fields have a null error. If either
     * field shows an error, the button is dimmed to 0.85 alpha and disabled; for example, a
     * mismatch error on confirm alone is enough.
     */
    private fun updateButton() {
        val etPassword = findViewById<EditText>(R.id.password)
        if (etPassword.error == null) {
            var etConfirmPassword = findViewById<EditText>(R.id.confirmPassword)
            if (etConfirmPassword.error == null) {
                val bottomButton = findViewById<LinearLayout>(R.id.bottomButton)
                bottomButton.alpha = 1f
                bottomButton.isEnabled = true
                return
            }
        }
        val bottomButton = findViewById<LinearLayout>(R.id.bottomButton)
        bottomButton.alpha = 0.85f
        bottomButton.isEnabled = false
    }

}
