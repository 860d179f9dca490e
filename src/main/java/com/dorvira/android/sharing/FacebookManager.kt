package com.dorvira.android.sharing

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.dorvira.android.DorviRaEngine
import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.model.data.managers.UserManager
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import io.reactivex.Observable
import io.reactivex.observers.DisposableObserver

import java.util.Arrays

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * Simple facebook manager for signing with facebook and getting access token.
 */
object FacebookManager {
    /**
     * Shared lock for registering the login callback and starting login, for logging out, and for
     * forwarding activity results, so these steps never run at the same time on different threads.
     */
    private val mFacebookSyncObject = Any()
    /**
     * Created once in init and reused. Login registers its callback on this instance and
     * onActivityResult feeds results into it, so results reach the callback registered in login.
     */
    private var callbackManager: CallbackManager
    private var isSignup: Boolean = false
    internal var mListener: FacebookSignInListener? = null
    /**
     * Set to the Facebook access token string in onSuccess, then sent by doDorviRaLogin. It stays
     * empty until a login succeeds.
     */
    internal var idToken: String = ""
    /**
     * Set to first name, a space, and last name once the Graph profile request returns.
     */
    var name: String = ""

    private val FACEBOOK_TOKEN = "facebook_token"

    init {
        callbackManager = CallbackManager.Factory.create()
    }

    /**
     * Read from app preferences on every access. Null means no token is stored, so isLoggedIn
     * reflects the saved token, not the Facebook SDK session.
     */
    private val accessToken: String?
        get() = DorviRaEngine.engine().appPreferences().getString(FACEBOOK_TOKEN, null)

    fun isLoggedIn(): Boolean {
        return accessToken != null
    }

    /**
     * Saves the token synchronously with commit (a null value removes the key), then sends it as
     * the fourth argument of updateTokens. Failures go to the engine's error catcher.
     */
    internal fun setToken(token: String?) {
        DorviRaEngine.engine().appPreferences().edit().putString(FACEBOOK_TOKEN, token).commit()
        UserManager.updateTokens(null, null, null, token, null, null)
                .subscribe(DorviRaEngine.errorCatcher())
    }

    fun login(fragment: Activity?, isSignup: Boolean, listener: FacebookSignInListener) {
        // Both values live on this singleton and are read later by doDorviRaLogin and the
        // callbacks, so the most recent login call decides signup versus login.
        this.isSignup = isSignup
        mListener = listener
        synchronized(mFacebookSyncObject) {
            try {
                // The callback fires only after the host activity passes its result to
                // onActivityResult.
                LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        val accessToken = loginResult.accessToken
                        idToken = accessToken.getToken()

                        // Runs asynchronously. A missing first_name or last_name throws
                        // JSONException, and a null JSON object throws NullPointerException. Both
                        // reach the listener as errors instead of onFacebookLoggedIn.
                        val request = GraphRequest.newMeRequest(loginResult.accessToken
                        ) { obj, response ->
                            try {
                                val firstName = response.getJSONObject().getString("first_name")
                                val lastName = response.getJSONObject().getString("last_name")
                                name = firstName + " " + lastName
                                mListener!!.onFacebookLoggedIn(name)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                mListener!!.onError("Facebook error " + e.toString())
                            } catch (e: NullPointerException) {
                                e.printStackTrace()
                                mListener!!.onError("Facebook error " + e.toString())
                            }
                        }

                        val parameters = Bundle()
                        parameters.putString("fields", "id,email,first_name,last_name,gender")
                        request.setParameters(parameters)
                        request.executeAsync()
                        // Runs right after the Graph request is queued, without waiting for it.
                        // The token is therefore saved even if the name lookup later fails.
                        setToken(idToken)
                    }

                    // A cancelled login is ignored, and the listener gets no call.
                    override fun onCancel() {

                    }

                    override fun onError(exception: FacebookException) {
                        mListener!!.onError("Facebook error " + exception.toString())
                    }
                })
                // Opens the Facebook login screen. The outcome arrives through callbackManager,
                // not as a return value.
                LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile", "user_friends", "email"))
            } catch (e: Exception) {
                // Any failure while registering or starting login is reported with the raw
                // exception text.
                if ((mListener != null)) mListener?.onError(e.toString())
            }

        }
    }

    /**
     * Needs a prior successful login so that idToken is set. selectedName is used only when the
     * last login call asked for signup.
     */
    fun doDorviRaLogin(context: RxAppCompatActivity, selectedName: String) {
        val observable : Observable<String>
        if (isSignup) {
            observable = UserManager.signupWithFacebookDetails(idToken, selectedName)
        } else {
            observable = UserManager.loginWithFacebookDetails(idToken)
        }
        ObservableHelper.call(observable, context).subscribe(object : DisposableObserver<String>() {
            override fun onComplete() {

            }

            override fun onNext(msg: String) {
                // onSuccess is called once for each emitted value.
                if ((mListener != null)) mListener?.onSuccess()
            }

            override fun onError(e: Throwable) {

                if (e is HttpException) {
                    // The error body may carry field errors keyed by "email" or "facebook_id"
                    val body = e.response()?.errorBody()

                    // The error body can be read only once, so it is read into a string first and
                    // parsed from there.
                    val str = if (body != null) body!!.string() else ""
                    var jObjError: JSONObject? = null
                    if (!str.isNullOrEmpty())
                        try {
                            jObjError = JSONObject(str)
                        } catch (ex: JSONException) {
                            ex.printStackTrace()
                        }

                    // Email errors take priority over facebook_id errors, and only the first
                    // message of each array is shown. For example, {"email":["taken"]} gives
                    // "Email: taken". Any other body, an empty body, or unparsable JSON gives the
                    // generic message.
                    if (jObjError != null && jObjError!!.has("email") && jObjError!!.getJSONArray("email").length() > 0) {
                        if ((mListener != null)) mListener?.onError("Email: " + jObjError!!.getJSONArray("email").get(0))
                    } else if (jObjError != null && jObjError!!.has("facebook_id") && jObjError!!.getJSONArray("facebook_id").length() > 0) {
                        if ((mListener != null)) mListener?.onError("Account: " + jObjError!!.getJSONArray("facebook_id").get(0))
                    } else {
                        if ((mListener != null)) mListener?.onError("Error logging in.")
                    }

                } else {
                    // Errors that are not HTTP errors, such as network failures, all get the same
                    // generic message.
                    if ((mListener != null)) mListener?.onError("Error logging in.")
                }

            }
        })
    }

    /**
     * Nothing happens until someone subscribes. If logOut throws, the exception is swallowed and
     * neither onNext nor onComplete is emitted.
     */
    fun logout(): Observable<String> {
        val observable = Observable.create<String> { subscriber ->
            synchronized(mFacebookSyncObject) {
                try {
                    LoginManager.getInstance().logOut()
                    subscriber.onNext("Logout completed")
                    subscriber.onComplete()
                } catch (ex: Exception) {

                }

            }
        }

        return observable
    }

    /**
     * The host activity must call this from its own onActivityResult, or the login callback never
     * fires.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        synchronized(mFacebookSyncObject) { callbackManager.onActivityResult(requestCode, resultCode, intent) }
    }

    fun signOut() {
        FacebookManager.logout().subscribe(object : DisposableObserver<String>() {
            override fun onNext(s: String) {
                // The stored token is removed only after logout emits. On failure it stays, and
                // isLoggedIn keeps returning true.
                DorviRaEngine.engine().appPreferences().edit().remove(FacebookManager.FACEBOOK_TOKEN).commit()
            }

            override fun onError(e: Throwable) {}

            override fun onComplete() {

            }
        })
    }


    /**
     * onFacebookLoggedIn follows the Graph name lookup, onSuccess follows the backend login or
     * signup, and onError covers failures at any stage.
     */
    interface FacebookSignInListener {
        fun onFacebookLoggedIn(name: String)
        fun onError(msg: String)
        fun onSuccess()
    }
}
