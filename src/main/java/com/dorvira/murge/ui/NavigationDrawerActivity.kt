/*
 * Base for screens with a bottom navigation bar: subclasses call initViews with their layout and
 * supply the abstract show methods, which the bar's item selection triggers. A notifications badge
 * on one bar item is kept current through an event-bus listener that is registered only between
 * onResume and onPause. Opening murge details hides the bar and closing them shows it again, and
 * back outside details asks the user to confirm leaving the app.
 */
package com.dorvira.murge.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.res.ResourcesCompat

import butterknife.BindView
import butterknife.ButterKnife

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import com.dorvira.android.DorviRaEngine
import com.dorvira.mark2ui.BaseActivity
import com.dorvira.mark2ui.MyApplication
import com.dorvira.model.data.vo.UserVO
import com.dorvira.model.io.Analytics
import com.dorvira.murge.R
import com.dorvira.murge.model.InAppNotificationsModel
import com.dorvira.murge.ui.profile.FollowersFragment
import com.dorvira.murge.view.Badge
import com.squareup.otto.Subscribe

abstract class NavigationDrawerActivity : BaseActivity() {
    @BindView(R.id.navigation_view)
    lateinit var navigationView: BottomNavigationView
    protected var userVO: UserVO? = null

    private lateinit var busEventListener: Any

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so it exists before onResume first registers it.
        busEventListener = object: Any() {
            @Subscribe
            fun notificationsUpdated(event: InAppNotificationsModel.NotificationsUpdatedEvent) {
                updateNewNotificationsCounter()
            }
        }
    }

    /**
     * Must be called before navigationView is used, because the binding sets the lateinit field.
     */
    protected fun initViews(layoutId: Int) {
        setContentView(layoutId)
        ButterKnife.bind(this)
        navigationView.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        navigationView.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.nav_discover -> showDiscover()
                R.id.nav_home -> showHome()
                R.id.nav_new_murge -> MyApplication.recordTrack(false)
                R.id.nav_profile -> showProfile(null)
                R.id.nav_notifications -> showNotifications()
            }
            // Returning true for every item, including the new-murge action, marks the tapped item
            // as selected.
            true
        }
    }

    protected abstract fun showHome()
    protected abstract fun showMessages(videoId: Long)
    protected abstract fun showDiscover()
    protected abstract fun showNotifications()
    protected abstract fun showProfile(followers: FollowersFragment.Type?)

    /**
     * Looks up the item view at index i inside the bar's first child, creates a Badge there once,
     * and then reuses it by its id.
     */
    private fun setBadge(i: Int, count: Int) {
        val bottomNavigationMenuView = navigationView.getChildAt(0) as BottomNavigationMenuView
        val bottomNavigationItemView = bottomNavigationMenuView.getChildAt(i) as BottomNavigationItemView

        var textView = bottomNavigationItemView.findViewById<Badge>(R.id.badge)
        if (textView == null) {
            textView = Badge(this, null)
            textView.id = R.id.badge
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.END
            // These margins are raw pixels, since setMargins takes pixel values.
            layoutParams.setMargins(5, 5, 5, 5)
            textView.layoutParams = layoutParams
            bottomNavigationItemView.addView(textView)
        }
        // A count of 101 shows "100+" while 100 shows "100"; zero or negative counts hide the
        // badge.
        textView.setText(if (count > 100) "100+" else count.toString() + "")
        textView.visibility = if (count <= 0) View.GONE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on resume because events posted while paused were not received.
        updateNewNotificationsCounter()
        val bus = DorviRaEngine.engine().eventBus()
        bus.register(busEventListener)
    }

    override fun onPause() {
        super.onPause()
        val bus = DorviRaEngine.engine().eventBus()
        bus.unregister(busEventListener)
    }

    override fun showMurge(recordingId: Long?, position: Int, recordingStillUrl: String?, isFromFollowingFeed: Boolean, showTimeline: Boolean, expandComments: Boolean) {
        super.showMurge(recordingId, position, recordingStillUrl, isFromFollowingFeed, showTimeline, expandComments)
        // INVISIBLE keeps the bar's space in the layout while details cover the screen.
        navigationView.visibility = View.INVISIBLE
    }

    override fun onBackPressed() {
        // While details are open, back goes to the base handling and skips the exit prompt.
        if (detailsFragment != null) {
            super.onBackPressed()
            return
        }

        val dialog = MurgeDialog(this, "", getString(R.string.confirm_exit))
        dialog.addButton(getString(android.R.string.yes), ResourcesCompat.getColor(resources, R.color.accent, null), object : View.OnClickListener{
            override fun onClick(v: View?) {
                Analytics.sendScreenActionEvent("Exit")
                finish()
                // Closing the whole task, not only this activity, makes "yes" leave the app.
                finishAffinity()
            }
        })
        // The "no" button has no listener and only dismisses the dialog.
        dialog.addButton(getString(android.R.string.no), null)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    override fun onDetailsClosed() {
        super.onDetailsClosed()
        navigationView.visibility = View.VISIBLE
    }

    private fun updateNewNotificationsCounter() {
        // The notification badge is on the item at index 3 of the bar.
        setBadge(3, InAppNotificationsModel.newNotificationsCount())
    }
}
