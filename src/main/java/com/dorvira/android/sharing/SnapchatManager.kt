/*
 * Runs a two-stage sign-in: a token grant through the SnapLogin kit, then a login or signup
 * against the app's own backend using the resulting Snapchat identity. login or signup stores the
 * caller's listener and a signup flag, registers this object for login-state callbacks and starts
 * the grant. On success, the user's external id, display name and bitmoji avatar URL are fetched
 * into shared fields, and the name is passed to onSnapLoggedIn. The caller then calls
 * doDorviRaLogin with a chosen name, which reads those fields and, on signup, also downloads,
 * caches and uploads the avatar. All state lives in this singleton, so each new login replaces the
 * previous listener and flag.
 */
package com.dorvira.android.sharing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.dorvira.android.DorviRaEngine
import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.managers.UserManager
import com.dorvira.model.data.vo.UserVO
import com.dorvira.murge.R
import com.dorberel.kit.sdk.SnapLogin
import com.dorberel.kit.sdk.core.controller.LoginStateController
import com.dorberel.kit.sdk.login.models.UserDataResponse
import com.dorberel.kit.sdk.login.networking.FetchUserDataCallback

import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

import org.json.JSONObject

import retrofit2.HttpException

object SnapchatManager : LoginStateController.OnLoginStateChangedListener {

    /**
     * Display name from the last successful user-data fetch; it stays empty until then.
     */
    var snapName = ""
    /**
     * dorviRaLogin uses this to choose between signupWithSnapDetails and loginWithSnapDetails, and
     * onNext uses it to decide whether to upload the avatar.
     */
    internal var isSignup = false
    internal var snapId = ""
    /**
     * Replaced on every login call; onLoginSucceeded dereferences it with !!, which holds because
     * login sets it before starting the grant.
     */
    internal var mListener: Listener? = null
    /**
     * A null or empty value means no avatar is downloaded or uploaded after signup.
     */
    internal var bitmojiUrl: String? = ""

    /**
     * getContext supplies the Context for every SnapLogin call, and onSnapLoggedIn is the point at
     * which doDorviRaLogin may be called.
     */
    interface Listener {
        fun onLoggedIn()
        fun onSnapLoggedIn(name: String)
        fun onLoginError(error: String)
        fun getContext(): Context
    }

    /**
     * The flag and listener are set before the grant starts, so the login-state callbacks see this
     * attempt's values.
     */
    private fun login(listener: Listener, isSignup: Boolean) {
        this.isSignup = isSignup
        SnapchatManager.mListener = listener
        val loginStateController = SnapLogin.getLoginStateController(listener.getContext())
        loginStateController.addOnLoginStateChangedListener(this)
        SnapLogin.getAuthTokenManager(listener.getContext()).startTokenGrant()
    }

    fun login(listener: Listener) {
        login(listener, false)
    }

    fun signup(listener: Listener) {
        login(listener, true)
    }

    override fun onLoginSucceeded() {
        // Requests only the avatar, externalId and displayName fields; a null response or null
        // data ends silently, with no listener call.
        SnapLogin.fetchUserData(mListener!!.getContext(), "{me{bitmoji{avatar},externalId,displayName}}", null,
                object : FetchUserDataCallback {
                    override fun onSuccess(userDataResponse: UserDataResponse?) {
                        if (userDataResponse == null || userDataResponse.data == null) {
                            return
                        }
                        // With no "me" data the listener gets no call at all.
                        val meData = userDataResponse.data.me ?: return
                        snapId = meData.externalId
                        snapName = meData.displayName
                        bitmojiUrl = meData.bitmojiData.avatar
                        mListener!!.onSnapLoggedIn(snapName)
                    }

                    override fun onFailure(isNetworkError: Boolean, statusCode: Int) {
                        mListener?.onLoginError("Snapchat login failed")
                    }
                })
    }

    /**
     * Uses the id and avatar URL stored by the last successful user-data fetch, so it belongs
     * after onSnapLoggedIn.
     */
    fun doDorviRaLogin(selectedName: String) {
        dorviRaLogin(this.snapId, selectedName, this.bitmojiUrl)
    }

    /**
     * Signup sends the selected name together with the id, while login sends only the id, so the
     * name has no effect then.
     */
    private fun dorviRaLogin(snapId: String, name: String, bitmojiUrl: String?) {
        ObservableHelper.call(
                if (this.isSignup) UserManager.signupWithSnapDetails(snapId, name)
                else UserManager.loginWithSnapDetails(snapId))
                .subscribe(object : DisposableObserver<String>() {
                    override fun onError(e: Throwable) {
                        // An HTTP error's first message under "name" wins over one under
                        // "snapchat_id"; any other error, such as no network, is reported plainly.
                        if (e is HttpException) {
                            val response = e.response()
                            val respBody: String? = response?.errorBody()?.string()
                            // A missing or non-JSON body falls back to an empty object, which
                            // produces the generic message; for example, a body of
                            // {"name":["taken"]} yields "Error: taken".
                            val jObjError = try { JSONObject(respBody) } catch (ex: Exception) { JSONObject() }
                            if (jObjError.has("name") && jObjError.getJSONArray("name").length() > 0)
                                mListener?.onLoginError("Error: " + jObjError.getJSONArray("name").get(0))
                            else if (jObjError.has("snapchat_id") && jObjError.getJSONArray("snapchat_id").length() > 0)
                                mListener?.onLoginError("Error: " + jObjError.getJSONArray("snapchat_id").get(0))
                            else
                                mListener?.onLoginError("Error logging in.")
                        } else
                            mListener?.onLoginError("Error logging in.")
                    }

                    // For signup with an avatar URL, the image is downloaded and decoded
                    // synchronously here, then written to the cache and uploaded. An IOException
                    // skips only the upload, and onLoggedIn is still called afterwards.
                    override fun onNext(msg: String) {
                        if (isSignup) {
                            if (!bitmojiUrl.isNullOrEmpty())
                                try {
                                    val bmJPG = URL(bitmojiUrl).openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
                                    val path = saveImageToExternal("avatar.jpg", bmJPG)
                                    ObservableHelper.call(UserManager.uploadAvatar(path))
                                            .subscribeOn(Schedulers.io()).subscribe(object : DisposableObserver<UserVO>() {
                                                override fun onNext(t: UserVO) {}
                                                override fun onError(e: Throwable) {
                                                    UiUtil.showInfo(R.string.info_avatar_not_updated)
                                                }

                                                override fun onComplete() {
                                                    try {
                                                        val file = File(path)
                                                        if (file.exists()) {
                                                            file.delete()
                                                        }
                                                    } catch (e: Exception) {
                                                        e.printStackTrace()
                                                    }

                                                }
                                            })
                                } catch (e: IOException) {
                                    println(e)
                                }
                        }
                        if (mListener != null)
                            mListener!!.onLoggedIn()
                    }

                    override fun onComplete() {}
                })
    }


    /**
     * Writes into a DorviRa folder under the engine's cache directory, replacing any file of the
     * same name, at JPEG quality 100, and returns the absolute path. Any failure while
     * compressing, flushing or closing is rethrown as a bare IOException.
     */
    @Throws(IOException::class)
    fun saveImageToExternal(imgName: String, bm: Bitmap): String {
        val path = DorviRaEngine.getCacheDir() + "/DorviRa/"
        val dir = File(path)
        dir.mkdirs()
        val file = File(dir, imgName)
        val fOut = FileOutputStream(file)
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
            fOut.flush()
            fOut.close()

        } catch (e: Exception) {
            throw IOException()
        }

        return file.absolutePath
    }

    /**
     * Gives the listener the same message as a failed user-data fetch.
     */
    override fun onLoginFailed() {
        mListener?.onLoginError("Snapchat login failed")
    }

    override fun onLogout() {

    }
}
