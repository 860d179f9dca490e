/*
 * Signs a user in with Google and then exchanges the resulting ID token with the app's backend.
 * googleLogin launches the Google sign-in activity, and the host activity must pass its result to
 * onActivityResult. That stores idToken and name and calls onGoogleLoggedIn. The caller then calls
 * doDorviRaLogin, which signs up or logs in through UserManager and turns HTTP error bodies into
 * messages for the listener. Everything is held in singleton fields, so only one flow runs at a
 * time, and a new googleLogin replaces the activity and listener.
 */
package com.dorvira.mark2ui

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.dorvira.model.data.managers.UserManager
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import io.reactivex.Observable
import io.reactivex.observers.DisposableObserver
import org.json.JSONObject
import retrofit2.HttpException

object GoogleSignInManager {
    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var RC_SIGN_IN = 1
    /**
     * Set by googleLogin and read by doDorviRaLogin. doDorviRaLogin relies on a prior successful
     * handleSignInResult having filled idToken.
     */
    internal var isSignup = false
    /**
     * Kept after googleLogin for ObservableHelper.call and for the sign-out completion listener.
     */
    private var mContext: RxAppCompatActivity? = null
    private var mListener: GoogleSignInListener? = null
    internal var idToken = ""
    var name = ""

    fun googleLogin(context: RxAppCompatActivity, isSignup: Boolean, listener: GoogleSignInListener){
        this.mContext = context
        this.mListener = listener
        this.isSignup = isSignup

        // The ID token requested here is what doDorviRaLogin sends to the backend.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build()

        // A new client is built on every googleLogin, using the latest options.
        mGoogleSignInClient = GoogleSignIn.getClient(context,gso)

        val signInIntent = mGoogleSignInClient!!.signInIntent

        context.startActivityForResult(signInIntent,RC_SIGN_IN)
    }

    /**
     * Other request codes are ignored. The result code is not checked, because a cancelled sign-in
     * shows up as an ApiException when the task's result is read.
     */
    fun onActivityResult(requestCode: Int, data: Intent?){
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // Only ApiException is caught here, and its status code is passed to the listener.
            val account = completedTask.getResult(ApiException::class.java)

            idToken = account!!.idToken!!
            name = account.displayName!!

            mListener!!.onGoogleLoggedIn(name)

        } catch (e: ApiException) {
            mListener!!.onError("ApiException: " + e.statusCode)
        }

    }

    fun doDorviRaLogin(selectedName: String){
        val call: Observable<String>

        if(isSignup)
            // Signup sends the name chosen by the user, while the login path does not use
            // selectedName.
            call = UserManager.signupWithGoogleDetails(idToken,selectedName)
        else
            call = UserManager.loginWithGoogleDetails(idToken)

        ObservableHelper.call(call, mContext)
            
            .subscribe(object: DisposableObserver<String>() {
                override fun onError(e: Throwable) {
                    try {
                        if(e is HttpException)
                        {
                            // A missing body makes the JSONObject constructor throw, and the catch
                            // reports the generic message.
                            var errorBody = e.response()?.errorBody()?.string()
                            // Field errors are expected as arrays, e.g. {"email": ["..."]}. The
                            // first email message takes precedence over google_id. A body that is
                            // not a JSON object makes this throw, and the catch reports a generic
                            // error to the listener.
                            var errorBodyJSON = JSONObject(errorBody)

                            if(errorBodyJSON.has("email") && errorBodyJSON.getJSONArray("email").length() > 0 )
                                // For example, {"google_id": ["exists"]} with no email key gives
                                // "Account: exists". A key whose value is not an array throws,
                                // which also ends in the generic message.
                                mListener?.onError("Email: " + errorBodyJSON.getJSONArray("email").get(0))
                            else if(errorBodyJSON.has("google_id") && errorBodyJSON.getJSONArray("google_id").length() > 0 )
                                mListener?.onError("Account: " + errorBodyJSON.getJSONArray("google_id").get(0))
                            else
                                mListener?.onError("Error logging in.")
                        }
                        else
                            mListener?.onError("Error logging in.")
                    }catch (t: Throwable){
                        mListener?.onError("Error logging in.")
                    }
                }

                override fun onComplete() {

                }

                // The response text is ignored; any emitted value counts as success.
                override fun onNext(msg: String) {

                    if(mListener != null)
                        mListener!!.onSuccess()
                }
            })

    }

    /**
     * Does nothing if googleLogin has never run. idToken, name and isSignup keep their values
     * after sign-out.
     */
    fun clearAndDisconnect(){


        if(mGoogleSignInClient != null)
            mGoogleSignInClient!!.signOut()
                    .addOnCompleteListener(mContext!!) {
                    }
    }

    /**
     * onGoogleLoggedIn ends the Google stage, and onSuccess ends the backend stage. onError can
     * come from either stage.
     */
    interface GoogleSignInListener{
        fun onGoogleLoggedIn(name: String)
        fun onError(msg: String)
        fun onSuccess()
    }
}
