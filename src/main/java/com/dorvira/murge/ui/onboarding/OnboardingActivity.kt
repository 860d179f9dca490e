/*
 * Runs the onboarding screen: a pager of three title and text pages over a looping video, with
 * login and sign-up entry points that swap step fragments in over the pager. Tapping either entry
 * sets `isForLogin`, starts a fresh `user`, mutes playback and loads the first step. Step
 * fragments then call back into toggleForwardSignupNavigation, togglePhoneLogin or
 * togglePassRecovery with what the user entered. Each step stores its payload in `user` and picks
 * the next State, and getFragmentForIndex maps that State to a fragment differently for login and
 * for sign-up. Steps stack on the back stack, and backing out of the last one restores the pager
 * and unmutes the video.
 */
package com.dorvira.murge.ui.onboarding

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.dorvira.android.sharing.FacebookManager
import com.dorvira.android.sharing.SnapchatManager
import com.dorvira.mark2ui.BaseActivity
import com.dorvira.mark2ui.BaseFragment
import com.dorvira.mark2ui.EventsBase
import com.dorvira.mark2ui.ExoVideoPlaybackManager
import com.dorvira.mark2ui.GoogleSignInManager
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.mark2ui.PlaybackState
import com.dorvira.mark2ui.UiUtil
import com.dorvira.mark2ui.VideoPlaybackListener
import com.dorvira.model.data.managers.UserManager
import com.dorvira.model.data.vo.UserVO
import com.dorvira.model.io.Analytics
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.viewpagerindicator.CirclePageIndicator
import com.viewpagerindicator.IconPagerAdapter

import io.reactivex.observers.DisposableObserver

class OnboardingActivity : BaseActivity() {
    /**
     * Created in onCreate and set to null in onDestroy. The other methods dereference it with
     * `!!`, so it must not be used after onDestroy.
     */
    private var playbackManager: ExoVideoPlaybackManager? = null
    /**
     * Set only in surfaceCreated. onPause pauses playback only once this is set, and onDestroy
     * releases it.
     */
    private var mSurface: Surface? = null
    /**
     * The last step fragment handed to loadFragment.
     */
    private var activeFragment: BaseFragment? = null
    /**
     * Parallel arrays indexed by pager position: page i shows titles[i] and text[i]. The adapter
     * takes its count from titles, so both arrays must keep the same length (three here).
     */
    private val titles = intArrayOf(R.string.onboarding_title_1_redesign, R.string.onboarding_title_2_redesign, R.string.onboarding_title_3_redesign)
    private val text = intArrayOf(R.string.onboarding_text_1_redesign, R.string.onboarding_text_2_redesign, R.string.onboarding_text_3_redesign)
    /**
     * True on the login path and false on sign-up. The two entry buttons set it.
     * getFragmentForIndex, togglePassRecovery and the phone-code result read it, so it decides
     * which fragment family each State maps to and how an unknown phone user is handled.
     */
    private var isForLogin: Boolean = false

    /**
     * Collects email, phone token, username and password across steps. Each entry tap replaces it,
     * so one flow's values do not carry into the next.
     */
    var user: OnboardingUserUIModel = OnboardingUserUIModel()

    /**
     * Steps of both flows. The three SIGNUP_USERNAME_ variants mark a username step reached from a
     * social provider, and getFragmentForIndex passes them to SignUpPagerFragment unchanged.
     */
    enum class State {
        LOGIN, RECOVER_PASSWORD, SIGNUP_EMAIL, PHONE, PHONE_CODE, SIGNUP_USERNAME, SIGNUP_PASSWORD, SIGNUP_CONFIRM_PASS, SIGNUP_USERNAME_GOOGLE, SIGNUP_USERNAME_FACEBOOK, SIGNUP_USERNAME_SNAP
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_onboarding)

        Analytics.sendScreenViewEvent("Onboarding Video")
        Analytics.sendScreenActionEvent("Onboarding Step")

        requireLogin = false
        val txtSignUp = findViewById<TextView>(R.id.txtSignUp)
        MurgeFonts.setStyle(txtSignUp!!, MurgeFonts.Style.SEMIBOLD)

        val txtLogIn = findViewById<TextView>(R.id.txtLogIn)
        MurgeFonts.setStyle(txtLogIn!!, MurgeFonts.Style.SEMIBOLD)

        val txtNewToMurge = findViewById<TextView>(R.id.txtNewToMurge)
        MurgeFonts.setStyle(txtNewToMurge!!, MurgeFonts.Style.REGULAR)

        val txtAlreadyHaveAnAccount = findViewById<TextView>(R.id.txtAlreadyHaveAnAccount)
        MurgeFonts.setStyle(txtAlreadyHaveAnAccount!!, MurgeFonts.Style.REGULAR)

        val mViewPager = findViewById<ViewPager>(R.id.viewPager)
        mViewPager.adapter = OnboardingPagerAdapter()

        val mIndicator = findViewById<CirclePageIndicator>(R.id.pageIndicator)
        // Bound to the same pager so its dots follow page changes.
        mIndicator.setViewPager(findViewById(R.id.viewPager))

        playbackManager = ExoVideoPlaybackManager(MyApplication.getContext(), object : VideoPlaybackListener {
            override fun setDuration(duration: Long) {

            }

            override fun onBufferUpdate(bufferedPercent: Int) {

            }

            override fun onProgress(progress: Long) {

            }

            override fun onPlaybackStateChanged(mState: PlaybackState, data: String?) {

            }
        }, "asset:///onboarding_new.mp4")
        val surf = findViewById<SurfaceView>(R.id.video)
        // Only surfaceCreated does work. It keeps the surface so that onPause and onDestroy can
        // tell whether one exists.
        surf.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, i: Int, i1: Int) {

            }

            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                mSurface = surfaceHolder.surface
            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {

            }
        })
        // Looping keeps the video repeating while the user browses the pages.
        playbackManager!!.setLoop(true)

        val rootView = findViewById<RelativeLayout>(R.id.signInLayout)
        // Login entry: marks the login path, resets the model, mutes the video while forms are
        // shown and opens LOGIN, which maps to the login form.
        rootView.setOnClickListener { v ->
            isForLogin = true
            user = OnboardingUserUIModel()
            setMute(true)
            setCurrentItem(State.LOGIN)
        }

        val root = findViewById<RelativeLayout>(R.id.signupLayout)
        // Mirrors the login entry but clears isForLogin and opens the sign-up email step.
        root.setOnClickListener { v ->
            isForLogin = false
            user = OnboardingUserUIModel()
            setMute(true)
            setCurrentItem(State.SIGNUP_EMAIL)
        }

    }


    /**
     * Called from onPostResume, so the SurfaceView is handed to the manager on first show and
     * after every pause.
     */
    private fun playIfReady() {
        playbackManager!!.start(findViewById(R.id.video))
    }


    private fun setMute(mute: Boolean) {
        playbackManager!!.setMute(mute)
    }

    /**
     * Hides the pager area and puts the step fragment into content_holder. Each step is pushed on
     * the back stack under the same name, so Back pops steps one at a time until the count reaches
     * zero, which onBackPressed uses to restore the pager. commitAllowingStateLoss lets this run
     * even after state is saved, as from a late async callback, but then the step change is not
     * kept if the activity is recreated.
     */
    private fun loadFragment(fragment: BaseFragment) {
        activeFragment = fragment

        val layout = findViewById<ConstraintLayout>(R.id.main_content)
        layout.visibility = View.GONE

        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left,
                        R.anim.pull_in_right, R.anim.push_out_left)
                .replace(R.id.content_holder, fragment)
                .addToBackStack("")
                .commitAllowingStateLoss()
    }


    /**
     * Every result goes to GoogleSignInManager first, whatever its request or result code. Only
     * the request code and data are passed to it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        GoogleSignInManager.onActivityResult(requestCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Playback is paused only once a surface has been created.
     */
    override fun onPause() {
        super.onPause()
        if (mSurface != null) {
            playbackManager!!.pause()
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        playIfReady()
    }

    /**
     * Destroys the player first, then releases the surface, and nulls both fields.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (playbackManager != null) {
            playbackManager!!.destroy()
        }
        playbackManager = null
        if (mSurface != null) {
            mSurface!!.release()
        }
        mSurface = null
    }


    /**
     * Password recovery exists only on the login path. During sign-up this call does nothing.
     */
    fun togglePassRecovery() {
        if (isForLogin)
            setCurrentItem(State.RECOVER_PASSWORD)
    }

    /**
     * Clearing the email means that when a new phone user reaches SIGNUP_USERNAME, no email is
     * set, so sign-up goes through the phone token instead of asking for a password.
     */
    fun togglePhoneLogin() {
        user.email = null
        setCurrentItem(State.PHONE)
    }

    fun toggleForwardSignupNavigation(state: State, payload: String) {
        when (state) {
            OnboardingActivity.State.SIGNUP_EMAIL -> {
                // Social sign-up payloads prefill the username from the provider's display name
                when (payload) {
                    "SNAP" -> {
                        // Spaces are removed and the name lowercased, so "Ann Lee" becomes
                        // "annlee". The return stops the marker string from being stored as an
                        // email below.
                        user.username = SnapchatManager.snapName.replace(" ", "").toLowerCase()
                        setCurrentItem(State.SIGNUP_USERNAME_SNAP)
                        return
                    }
                    "GOOGLE" -> {
                        user.username = GoogleSignInManager.name.replace(" ", "").toLowerCase()
                        setCurrentItem(State.SIGNUP_USERNAME_GOOGLE)
                        return
                    }
                    "FACEBOOK" -> {
                        user.username = FacebookManager.name.replace(" ", "").toLowerCase()
                        setCurrentItem(State.SIGNUP_USERNAME_FACEBOOK)
                        return
                    }
                }
                // Any payload other than the three provider markers is taken as the email.
                user.email = payload
                setCurrentItem(State.SIGNUP_USERNAME)
            }
            OnboardingActivity.State.PHONE -> {
                user.phoneToken = payload
                setCurrentItem(State.PHONE_CODE)
            }
            // Verifies the code against the token stored at the PHONE step. True means an account
            // exists, so login is signalled on either path. False continues to the username step
            // on sign-up but is shown as an error on login.
            OnboardingActivity.State.PHONE_CODE ->
                ObservableHelper.call(UserManager.verifyCode(user.phoneToken, payload), this as RxAppCompatActivity).subscribe(object : DisposableObserver<Boolean>() {
                    override fun onComplete() {}
                    override fun onError(e: Throwable) {
                        UiUtil.showInfo(R.string.error_registering_phone)
                    }

                    override fun onNext(isExistingUser: Boolean) {
                        if (isExistingUser) {
                            Analytics.sendScreenActionEvent("Login Success", "Type", "Email")
                            UiUtil.postEvent(EventsBase.LoginEvent())
                        } else {
                            if (isForLogin) {
                                UiUtil.showInfo(R.string.error_registering_phone)
                            } else {
                                setCurrentItem(State.SIGNUP_USERNAME)
                            }
                        }
                    }
                })
            OnboardingActivity.State.SIGNUP_USERNAME -> {
                user.username = payload
                // With no email (cleared by togglePhoneLogin or never set), the username step
                // finishes sign-up at once, using the phone token and no password.
                if (UiUtil.isNull(user.email))
                    signup(user.username!!, null, null, user.phoneToken)
                else
                    setCurrentItem(State.SIGNUP_PASSWORD)
            }
            OnboardingActivity.State.SIGNUP_PASSWORD -> {
                user.password = payload
                setCurrentItem(State.SIGNUP_CONFIRM_PASS)
            }
            else ->
                signup(user.username!!, user.email, user.password, null)
        }
    }

    /**
     * Shows a progress dialog that is dismissed on completion or error. Both success and failure
     * post a LoginEvent, one carrying true and the other the throwable.
     */
    private fun signup(username: String, email: String?, password: String?, phoneToken: String?) {
        Analytics.sendScreenActionEvent("Signup", "Type", "Email")
        val dialog = ProgressDialog.show(this, null, getString(R.string.registering), true)
        ObservableHelper.call(UserManager.signup(username, email, password, phoneToken), this).subscribe(object : DisposableObserver<UserVO>() {
            override fun onComplete() {
                dialog.dismiss()
            }

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
                dialog.dismiss()

                // A null message is sent to analytics as an empty string.
                UiUtil.showInfo(throwable.message)
                Analytics.sendError("Signup", throwable.message ?: "")
                UiUtil.postEvent(EventsBase.LoginEvent(throwable))
            }

            override fun onNext(t: UserVO) {
                Analytics.sendScreenActionEvent("Signup Success", "Type", "Email")
                UiUtil.postEvent(EventsBase.LoginEvent(true))
            }
        })
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Runs right after subscribing, without waiting for the sign-up result.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }


    /**
     * Every step change goes through here, so each one pushes a back-stack entry and sends
     * analytics through getFragmentForIndex.
     */
    private fun setCurrentItem(state: State) {
        loadFragment(getFragmentForIndex(state))
    }

    /**
     * On login, RECOVER_PASSWORD, PHONE and PHONE_CODE get their own screens and every other state
     * shows the login form. On sign-up, unmatched states such as LOGIN fall back to the email
     * step. Example: SIGNUP_PASSWORD with isForLogin true yields the login form.
     */
    private fun getFragmentForIndex(state: State): BaseFragment {
        val fragment: BaseFragment
        if (isForLogin) {
            when (state) {
                OnboardingActivity.State.RECOVER_PASSWORD -> {
                    Analytics.sendScreenViewEvent("Forgot Pass")
                    fragment = LoginPageRecoverFragment.newInstance()
                }
                OnboardingActivity.State.PHONE -> {
                    Analytics.sendScreenViewEvent("Login Phone")
                    fragment = SignUpPagerFragment.newInstance(State.PHONE)
                }
                OnboardingActivity.State.PHONE_CODE -> {
                    Analytics.sendScreenViewEvent("Login Phone Code")
                    fragment = SignUpPagerFragment.newInstance(State.PHONE_CODE)
                }
                else -> {
                    Analytics.sendScreenViewEvent("Login")
                    fragment = LoginPageLoginFragment.newInstance()
                }
            }
        } else {
            when (state) {
                OnboardingActivity.State.SIGNUP_PASSWORD -> {
                    Analytics.sendScreenViewEvent("Signup Password")
                    fragment = SignUpPagerFragment.newInstance(State.SIGNUP_PASSWORD)
                }
                OnboardingActivity.State.SIGNUP_USERNAME_SNAP, OnboardingActivity.State.SIGNUP_USERNAME_GOOGLE, OnboardingActivity.State.SIGNUP_USERNAME_FACEBOOK, OnboardingActivity.State.SIGNUP_USERNAME -> {
                    Analytics.sendScreenViewEvent("Signup Username")
                    fragment = SignUpPagerFragment.newInstance(state)
                }
                OnboardingActivity.State.SIGNUP_CONFIRM_PASS -> {
                    Analytics.sendScreenViewEvent("Signup Password Confirm")
                    fragment = SignUpPagerFragment.newInstance(State.SIGNUP_CONFIRM_PASS)
                }
                OnboardingActivity.State.PHONE -> {
                    Analytics.sendScreenViewEvent("Signup Phone")
                    fragment = SignUpPagerFragment.newInstance(State.PHONE)
                }
                OnboardingActivity.State.PHONE_CODE -> {
                    Analytics.sendScreenViewEvent("Signup Phone Code")
                    fragment = SignUpPagerFragment.newInstance(State.PHONE_CODE)
                }
                else -> {
                    Analytics.sendScreenViewEvent("Signup Email")
                    fragment = SignUpPagerFragment.newInstance(State.SIGNUP_EMAIL)
                }
            }
        }
        // Sent for every step, after the screen-view event.
        Analytics.sendScreenActionEvent("Onboarding Step")
        return fragment
    }

    /**
     * Inner so it can read the outer titles and text arrays. getIconResId returns 0 for every
     * page.
     */
    private inner class OnboardingPagerAdapter : FragmentPagerAdapter(supportFragmentManager), IconPagerAdapter {

        override fun getCount(): Int {
            return titles.size
        }

        override fun getItem(position: Int): Fragment {
            // Position runs from 0 to titles.size - 1, and both strings are resolved when the page
            // fragment is created.
            return OnboardingPageFragment.newInstance(getString(titles[position]), getString(text[position]))
        }

        override fun getIconResId(index: Int): Int {
            return 0
        }

    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, not only when the activity finishes.
        GoogleSignInManager.clearAndDisconnect()
    }

    /**
     * super pops one step. Once the count is zero, the pager is shown again, the video is unmuted
     * and the onboarding analytics are sent again.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (supportFragmentManager.backStackEntryCount == 0) {
            setMute(false)
            val layout = findViewById<ConstraintLayout>(R.id.main_content)
            layout.visibility = View.VISIBLE

            Analytics.sendScreenViewEvent("Onboarding Video")
            Analytics.sendScreenActionEvent("Onboarding Step")
        }
    }
}
