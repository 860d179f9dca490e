/*
 * Decides where to go after launch by waiting a limited time for a logged-in result. onPostResume
 * starts a timer. If the timer fires first, the user is marked logged out and onboarding is shown.
 * If onResumeLoggedIn arrives first, the timer is cancelled and a LoginEvent is posted. Pausing or
 * logging out also cancels the timer.
 */
package com.dorvira.murge.ui.onboarding

import android.os.Bundle
import com.dorvira.mark2ui.BaseActivity
import com.dorvira.mark2ui.EventsBase
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.managers.UserManager
import com.dorvira.murge.R
import java.util.Timer
import java.util.TimerTask

class SplashActivity : BaseActivity() {

    private var timeoutTimer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun onResumeLoggedIn() {
        super.onResumeLoggedIn()
        cancelTimeoutTimer()
        UiUtil.postEvent(EventsBase.LoginEvent())
    }

    override fun onPostResume() {
        super.onPostResume()
        // Any earlier timer is cancelled before a new one is created, so repeated resumes leave
        // only one pending timeout.
        cancelTimeoutTimer()

        // Treat the user as logged out if no login result arrives in time
        timeoutTimer = Timer()
        timeoutTimer!!.schedule(object : TimerTask() {
            override fun run() {
                UserManager.setUserLoggedOut()
                // TimerTask runs on the Timer's background thread, so the screen change is posted
                // to the UI thread.
                runOnUiThread { onLoggedOut() }
            }
        }, TIMEOUT.toLong())
    }

    private fun cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer!!.cancel()
        }
    }

    override fun onLoggedOut() {
        cancelTimeoutTimer()
        MyApplication.showOnboarding()
    }

    override fun onPause() {
        super.onPause()
        cancelTimeoutTimer()
    }

    companion object {

        /**
         * The value is in milliseconds, because it is passed straight to Timer.schedule, giving a
         * 10-second wait.
         */
        private const val TIMEOUT = 10000


    }
}
