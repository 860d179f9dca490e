/*
 * Shows a gem's recordings as a full-screen, swipeable pager of video pages. Around it sit a
 * progress strip of avatars, a header with the user name, relative time, location and play count,
 * and close, share, options and follow buttons. onViewCreated reads the GemVO and start index from
 * the arguments and wires the page listener, then videosLoaded builds the adapter and jumps to
 * that index. Each page selection plays only the current page, bumps its play count through
 * updateCounter and moves the progress strip. The fragment sits on the engine event bus from
 * onViewCreated to onDestroyView and closes itself when its gem is removed.
 */
package com.dorvira.murge.ui.videodetails

import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import butterknife.ButterKnife
import butterknife.OnClick
import com.dorvira.android.DorviRaEngine
import com.dorvira.mark2ui.BaseFragment
import com.dorvira.mark2ui.Constants
import com.dorvira.mark2ui.EventsBase
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.mark2ui.UiUtil
import com.dorvira.mark2ui.interceptors.OnSwipeTouchListener
import com.dorvira.model.data.ObjectCache
import com.dorvira.model.data.managers.UserManager
import com.dorvira.model.data.vo.GemVO
import com.dorvira.model.data.vo.RecordingVO
import com.dorvira.model.data.vo.UserVO
import com.dorvira.model.io.Analytics
import com.dorvira.murge.R
import com.dorvira.murge.model.FeedFollowingModel
import com.dorvira.murge.ui.MurgeFonts
import com.dorvira.murge.ui.feed.GemOptionsMenu
import com.dorvira.murge.view.MurgeAnimatedProgress
import com.squareup.otto.Subscribe
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import io.reactivex.observers.DisposableObserver
import kotlinx.android.synthetic.main.fragment_gem_details.*

class GemDetailsFragment : BaseFragment() {

    // Set from the arguments in onViewCreated and cleared in onDestroy; most members dereference
    // it with !!, so they must run between those two points.
    internal var gemData: GemVO? = null
    private var adapter: VideoPagerAdapter? = null
    // While true, onPageSelected does not call play(); getItem clears it once the page at index is
    // built with its own start flag.
    internal var isFirst = true
    // Starting page from ITEM_INDEX, default 0; videosLoaded indexes recordings with it, so it
    // must be in range.
    internal var index = 0

    // Maps pager.currentItem to a recording id, then to the cached RecordingVO. Yields null when
    // recordings is null or the cache has no entry; the list lookup needs currentItem inside the
    // list.
    private val currentRecording: RecordingVO?
        get() {
            val rid = gemData!!.recordings?.let {
                pager.currentItem.let { currentItem ->
                    it.get(currentItem)
                }
            }
            return if (rid != null) ObjectCache.getRecording(rid) else null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sent once per fragment creation, not on each resume.
        Analytics.sendScreenViewEvent("FullScreenVideo")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_gem_details, container, false)
        // Binding connects the @OnClick methods below; the unbinder is kept on the base class.
        unbinder = ButterKnife.bind(this, view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        MurgeFonts.setStyle(video_count, MurgeFonts.Style.BOLD)
        MurgeFonts.setStyle(video_user_name, MurgeFonts.Style.BOLD)
        MurgeFonts.setStyle(video_position, MurgeFonts.Style.REGULAR)
        MurgeFonts.setStyle(video_time_stamp, MurgeFonts.Style.REGULAR)

        gemData = arguments!!.getSerializable(Constants.ITEM_DATA) as GemVO
        // With no recordings there is nothing to page through, so the screen closes and skips the
        // setup that indexes into the list.
        if (gemData?.recordings.isNullOrEmpty()) {
            onBackPressed()
            return
        }
        index = arguments!!.getInt(Constants.ITEM_INDEX, 0)
        pager.addOnPageChangeListener(object :  ViewPager.OnPageChangeListener  {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Moves the progress strip to match the pager. Example: strip at 3, page 1 selected:
            // the gap is 2, so the running animation is cancelled and the strip jumps. Page 2
            // selected instead: the gap is 1, so togglePrevious animates a single step.
            override fun onPageSelected(position: Int) {
                if (!isFirst)
                    adapter!!.play()
                // true counts a view on every page selection.
                updateCounter(true)

                val currentIndex = murge_progress.currentIndex()
                if (currentIndex > position) {
                    if (currentIndex - position > 1) {
                        murge_progress.cancelRunningAnimation()
                        murge_progress.updateIndex(position)
                    } else {
                        murge_progress.togglePrevious()
                    }
                } else if (currentIndex < position) {
                    if (position - currentIndex > 1) {
                        murge_progress.cancelRunningAnimation()
                        murge_progress.updateIndex(position)
                    } else {
                        murge_progress.toggleNext()
                    }
                }
                // Only an activity that implements DetailsListener hears about the position
                // change.
                val progressListener = activity as? DetailsListener
                progressListener?.onActivePositionChanged(position)
            }

        })

        videosLoaded()

        // The early return above skips this call, and the catch in onDestroyView covers
        // unregistering a fragment that never registered.
        DorviRaEngine.engine().eventBus().register(this)
        // A swipe down closes the screen; a tap pauses or resumes the current page.
        pager.setOnTouchListener(object : OnSwipeTouchListener(activity) {

            override fun onSwipeDown() {
                onCloseClicked()
            }

            override fun onTap() {
                adapter?.togglePlay()
            }

        })
    }

    // Needs the recording at index in ObjectCache; if it is missing, the screen backs out instead
    // of building pages.
    private fun videosLoaded() {
        val rid = gemData!!.recordings!![index]
        val recording = ObjectCache.getRecording(rid)
        if (recording == null) {
            activity?.onBackPressed()

        } else {
            UiUtil.fadeOut(thumb)
            murge_progress.hideDropDown()
            // The progress view pulls its count and avatar URLs through this provider on demand;
            // an uncached recording yields a null avatar.
            murge_progress.setavatarProvider(object : MurgeAnimatedProgress.MurgeAnimatedProgressTouchEvents {
                override fun getCount(): Int {
                    return gemData!!.recordings?.size ?: 0
                }

                override fun getAvatarForIndex(position: Int): String? {
                    if (gemData!!.recordings != null) {
                        val avatarRecording = ObjectCache.getRecording(gemData!!.recordings!![position])
                        if (avatarRecording != null) {
                            return MyApplication.getUserAvatarUrl(avatarRecording.user)
                        }
                    }
                    return null
                }

                override fun onProgressAvatarClicked(view: ImageView?) {
                    showUserProfile(view)
                }

                override fun onProgressBackgroundClicked() {

                }
            })

            // The adapter must be attached before currentItem is set, or the index has no pages to
            // select.
            resetAdapter()
            pager.currentItem = index
        }
    }

    // Destroying an old adapter also clears the pager's page change listeners, including the one
    // added in onViewCreated. On the first call adapter is null, so that listener survives.
    private fun resetAdapter() {
        adapter?.destroy()
        adapter = VideoPagerAdapter(childFragmentManager)
        pager.adapter = adapter
    }

    @OnClick(R.id.btn_close)
    fun onCloseClicked() {
        activity!!.onBackPressed()
    }

    @OnClick(R.id.btn_options)
    fun onOptionsClicked() {
        // Playback is paused before the menu covers the video.
        adapter!!.pause()
        val data = currentRecording
        val optionsMenu = GemOptionsMenu(baseActivity, gemData!!, true)
        optionsMenu.show(activity!!.supportFragmentManager, "")
    }

    @OnClick(R.id.btn_share)
    fun onShareClicked() {
        // currentRecording!! requires the current page's recording to be cached.
        adapter!!.pause()
        MyApplication.showGemShare(
                gemData!!.id,
                currentRecording!!.id,
                gemData!!.recordings,
                gemData!!.userVO?.name
        )
    }

    @OnClick(R.id.video_user_name, R.id.video_time_stamp, R.id.video_header_left_container)
    fun onSideClicked() {

    }

    // The button is hidden before the request runs. On success a confirmation is shown and
    // UserInfoUpdated is posted so other screens can refresh.
    @OnClick(R.id.btnFollow)
    fun onFollowClicked() {
        val recording = currentRecording
        val view = btnFollow
        view.visibility = View.GONE
        Analytics.sendScreenActionEvent("Follow", "User", recording!!.user)
        ObservableHelper.call(
                UserManager.followUser(recording.userVO),
                baseActivity as RxAppCompatActivity
        )
                .subscribe(object : DisposableObserver<UserVO>() {
                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {
                        UiUtil.showInfo(R.string.error_following)
                    }

                    override fun onNext(user: UserVO) {
                        UiUtil.showInfo(R.string.now_following_x, user.name)
                        DorviRaEngine.engine().eventBus().post(EventsBase.UserInfoUpdated())
                    }
                })
    }

    // Refreshes the header for the current page. Example: page 0 of 5 gives "01" and "05". With a
    // created date and a location, the line reads relative time, separator, location, separator,
    // view count. With neither, it shows only the view count.
    private fun updateCounter(shouldUpdateVideoCount: Boolean) {
        if (adapter == null || gemData == null) {
            return
        }
        if (gemData!!.recordings!!.size > pager.currentItem) {
            val recording = currentRecording
            video_position.text = getString(R.string.video_count,
                    String.format("%02d", pager.currentItem + 1),
                    String.format("%02d", adapter!!.count))

            // An uncached recording blanks the header and hides share and follow.
            if (recording == null) {
                video_user_name.text = ""
                btnShare.visibility = View.GONE
                btnFollow.visibility = View.GONE
                video_time_stamp.text = ""
                return
            }
            btnShare.visibility = View.VISIBLE
            val user = recording.userVO
            video_user_name.text = ""
            if (user != null) {
                // Falls back to displayName. If both are empty, the name is left blank.
                if (!TextUtils.isEmpty(user.name)) {
                    video_user_name.text = user.name
                } else if (!TextUtils.isEmpty(user.displayName)) {
                    video_user_name.text = user.displayName
                }
            }
            // The separator is only put between parts that are present, decided by whether name is
            // still empty.
            val timeStamp = getString(R.string.murge_timestamp_dot_separator)
            var name: String? = ""
            if (recording.createdAt != null) {
                val date = DorviRaEngine.engine().parseDate(recording.createdAt)
                name = DateUtils.getRelativeTimeSpanString(date.time).toString()
            }
            if (!UiUtil.isNull(recording.locationName)) {
                name += (if (name!!.isNotEmpty()) timeStamp else "") + recording.locationName
            }
            var playCount = recording.playCount
            // The count is raised locally, written back to the recording, stored in the cache and
            // announced as a feed update. The text below therefore shows the incremented value.
            if (shouldUpdateVideoCount) {
                playCount++
                recording.playCount = playCount
                updateCurrentRecording(recording)
            }
            if (name!!.isNotEmpty())
                name += timeStamp
            name += context!!.resources.getQuantityString(R.plurals.redesign_view_count, playCount, playCount)
            video_time_stamp.text = name
            // Follow is offered only for another user whom the logged-in user does not already
            // follow.
            val allowFollow = user != null && !UserManager.isLoggedInUser(user.id) && !UserManager.follows(user.id)
            btnFollow.visibility = if (allowFollow) View.VISIBLE else View.GONE
        }
    }

    override fun onPause() {
        super.onPause()

        // Paired with onResume so the screen may sleep again once the video screen is not in
        // front.
        activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // false shows the header without counting another view.
        updateCounter(false)
        // Resyncs the progress strip with the page the pager is on after returning.
        murge_progress.updateIndex(pager.currentItem)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (adapter != null) {
            adapter!!.destroy()
        }
        adapter = null
        gemData = null
    }

    fun showUserProfile(view: ImageView?) {
        val recording = currentRecording
        if (recording != null) {
            val activityOptionsCompat = view?.let {
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, view, view.transitionName)
            }

            MyApplication.showUserDetails(recording.user, activityOptionsCompat?.toBundle())
        }
    }

    // Stores recordingVO under the current page's id; from updateCounter, recordingVO is that
    // page's own recording. The feed event is posted even when nothing is current.
    private fun updateCurrentRecording(recordingVO: RecordingVO?) {
        if (recordingVO != null) {
            val current = currentRecording
            if (current != null) {
                ObjectCache.put(current.id, recordingVO)
            }
            UiUtil.postEvent(FeedFollowingModel.FeedUpdatedEvent())
        }
    }

    @Subscribe
    fun onGemRemoved(event: EventsBase.GemRemovedEvent) {
        // With gemData cleared, the id compares as 0.
        if ((gemData?.id ?: 0L) == event.gemId) {
            onCloseClicked()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Otto throws IllegalArgumentException for an object that is not registered, which happens
        // when onViewCreated returned early.
        try {
            DorviRaEngine.engine().eventBus().unregister(this)
        } catch (e: IllegalArgumentException) {

        }

    }


    // Optional callbacks for the host activity.
    interface DetailsListener {
        fun onActivePositionChanged(position: Int)

        fun onDetailsClosed()
    }

    // Builds one GemVideoDetailsFragment per recording and keeps them by position so play, pause
    // and reset can reach the live pages.
    private inner class VideoPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private var fragments: Array<GemVideoDetailsFragment?>?

        private val currentFragment: GemVideoDetailsFragment?
            get() = if (pager != null && fragments != null && fragments!!.size > pager.currentItem) {
                fragments!![pager.currentItem]
            } else {
                null
            }

        /**
         * Sized once from the recordings list; the page count stays fixed for this adapter.
         */
        init {
            fragments = arrayOfNulls(gemData!!.recordings!!.size)
        }

        override fun getCount(): Int {
            return fragments!!.size
        }

        override fun getItem(position: Int): Fragment {
            // A missing id falls back to 0L. The start flag is true only for the first build of
            // the page at index.
            val fragment = GemVideoDetailsFragment.newInstance(gemData!!.recordings?.get(position) ?: 0L, null,
                    isFirst && position == index).apply {
                this.setListener(object  : GemVideoDetailsFragment.VideoDetailsFragmentListener {
                    override fun onVideoProgress(percentage: Int) {
                        murge_progress.setProgress(percentage)
                    }

                    override fun onVideoFinished() {
                        // At the end of a video the pager advances with animation; the last page
                        // stays put.
                        if (pager.currentItem < this@VideoPagerAdapter.count - 1) {
                            pager.setCurrentItem(pager.currentItem + 1, true)
                        }
                    }

                })
            }
            fragments!![position] = fragment
            if (isFirst && position == index) {
                isFirst = false
            }
            return fragment
        }

        /**
         * Stops every built page other than the current one, then plays the current one, so only
         * one video runs.
         */
        fun play() {
            if (pager != null) {
                val fFragment = currentFragment
                for (fragment in fragments!!) {
                    if (fragment != null && fragment != fFragment) {
                        fragment.stop()
                    }
                }
                if (fFragment != null) {
                    fFragment.play()
                }
            }
        }

        /**
         * Resets only the current page and drops all references; afterwards count and play would
         * fail on the null array, so the adapter must not be used again.
         */
        fun destroy() {
            if (pager != null) {
                pager.clearOnPageChangeListeners()
            }
            if (fragments != null) {
                val fFragment = currentFragment
                if (fFragment != null) {
                    fFragment.reset()
                }
                for (i in fragments!!.indices) {
                    fragments!![i] = null
                }
            }
            fragments = null
        }

        fun pause() {
            val fFragment = currentFragment
            fFragment?.pause()
        }

        internal fun togglePlay() {
            val fFragment = currentFragment
            fFragment?.togglePlay()
        }
    }

    companion object {
        /**
         * Packs the gem and start index into arguments, which onViewCreated reads back.
         */
        fun newInstance(gemData: GemVO, index: Int): GemDetailsFragment {
            val fragment = GemDetailsFragment()
            val args = Bundle()
            args.putInt(Constants.ITEM_INDEX, index)
            args.putSerializable(Constants.ITEM_DATA, gemData)
            fragment.arguments = args
            return fragment
        }
    }
}
