/*
 * Shows every recording of one murge as a swipeable full-screen video pager, one
 * VideoDetailsFragmentNew per page, with a progress strip, action buttons and a hideable comments
 * bottom sheet. newInstance packs the arguments, and onViewCreated looks up the opening recording
 * to get the murge id, wires the sheet and page listeners, loads the recording-id list from
 * MurgeChainModel and hands off to videosLoaded. videosLoaded builds the adapter, jumps to the
 * start page and then opens comments, the timeline or the tour. Almost every button handler works
 * on currentRecording, which is resolved from the pager position on every read. The isFirst flag
 * is shared with the inner adapter so that only the start page is created with the first-page
 * flag.
 */
package com.dorvira.murge.ui.videodetails

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.ViewPager
import butterknife.ButterKnife
import butterknife.OnClick
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dorvira.android.DorviRaEngine
import com.dorvira.mark2ui.AnimationUtil
import com.dorvira.mark2ui.BaseFragment
import com.dorvira.mark2ui.Constants.ITEM_ID
import com.dorvira.mark2ui.Constants.ITEM_IMAGE
import com.dorvira.mark2ui.Constants.ITEM_INDEX
import com.dorvira.mark2ui.EventsBase
import com.dorvira.mark2ui.ImageLoader
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.mark2ui.UiUtil
import com.dorvira.mark2ui.interceptors.OnSwipeTouchListener
import com.dorvira.model.data.ObjectCache
import com.dorvira.model.data.managers.RecordingManager
import com.dorvira.model.data.managers.UserManager
import com.dorvira.model.data.vo.RecordingVO
import com.dorvira.model.data.vo.UserVO
import com.dorvira.model.io.Analytics
import com.dorvira.murge.R
import com.dorvira.murge.model.FeedFollowingModel
import com.dorvira.murge.model.MessagesModel
import com.dorvira.murge.model.MurgeChainModel
import com.dorvira.murge.ui.MurgeFonts
import com.dorvira.murge.ui.MurgeTour
import com.dorvira.murge.ui.comments.CommentsListFragment
import com.dorvira.murge.ui.feed.MurgeOptionsMenu
import com.dorvira.murge.view.MurgeAnimatedProgress
import com.dorvira.murge.view.TourView.TourStep
import com.squareup.otto.Subscribe
import io.reactivex.Observable
import io.reactivex.observers.DisposableObserver
import kotlinx.android.synthetic.main.activity_recording_details.*

class MurgeDetailsFragmentNew : BaseFragment() {
    // Page to open, read from ITEM_INDEX. videosLoaded uses it to pick the starting recording, and
    // getItem uses it to decide which page gets the first-page flag.
    internal var index = 0
    // Taken from the opening recording's murge field. Every MurgeChainModel lookup in this class
    // is keyed by it.
    private var murgeId: Long = 0
    // Passed unchanged to every child fragment created in getItem.
    internal var imageUrl: String? = null
    // One-shot request from the arguments. videosLoaded clears it after opening comments so it
    // does not run again.
    private var expandComments = false
    // One-shot request from the arguments. videosLoaded clears it after launching the timeline.
    private var showTimeline = false
    // When true, the first counter update after loading does not add a play to the view count.
    private var isFromFollowingFeed = false
    // Stays true until the start page has been created or the timeline has been opened. While it
    // is true, onPageSelected does not force playback.
    internal var isFirst = true
    // Set in videosLoaded: true if the murge is not closed, or if the logged-in user is one of its
    // users. It controls the murge button's alpha and whether onMurgeClicked does anything.
    private var userAllowed = false
    private var mBottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var tour: MurgeTour? = null
    private var adapter: VideoPagerAdapter? = null
    // Recording-id holders for the murge, one per page. Its size fixes the adapter's page count
    // when the adapter is built, and onDestroy sets it to null.
    internal var recordingLiveData: ArrayList<MutableLiveData<Long>>? = ArrayList()
    // Resolved again on every read in two steps: pager position to recording id through
    // MurgeChainModel, then id to recording through ObjectCache. It is null if either step finds
    // nothing, and reading it needs the pager view to exist.
    private val currentRecording: RecordingVO?
        get() {
            val recordingId = MurgeChainModel.recordingAt(murgeId, pager.currentItem)?.value
            return if (recordingId != null) ObjectCache.getRecording(recordingId) else null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sent once for each creation of the fragment, not for each page viewed.
        Analytics.sendScreenViewEvent("FullScreenVideo")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_recording_details, container, false)
        // Binding here is what connects the @OnClick methods below to their views.
        unbinder = ButterKnife.bind(this, view)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MurgeFonts.setStyle(video_count!!, MurgeFonts.Style.BOLD)
        MurgeFonts.setStyle(video_user_name!!, MurgeFonts.Style.BOLD)
        MurgeFonts.setStyle(video_position!!, MurgeFonts.Style.REGULAR)
        MurgeFonts.setStyle(video_time_stamp!!, MurgeFonts.Style.REGULAR)

        // A missing id defaults to 0. If the cache has no recording for it, the fragment backs out
        // before setting up listeners, the adapter or the event bus registration.
        val recordingId = arguments!!.getLong(ITEM_ID, 0)
        val recording = ObjectCache.getRecording(recordingId)
        if (recording == null) {
            activity?.onBackPressed()
            return
        }
        murgeId = recording.murge
        index = arguments!!.getInt(ITEM_INDEX, 0)
        expandComments = arguments!!.getBoolean(EXPAND_COMMENTS)
        showTimeline = arguments!!.getBoolean(SHOW_TIMELINE)
        isFromFollowingFeed = arguments!!.getBoolean(FROM_FOLLOWING)
        // The still image covers the pager until videosLoaded fades it out.
        ImageLoader.into(thumb).noFade().load(arguments!!.getString(ITEM_IMAGE))

        // Tapping the dimmed area behind the sheet hides it. The behavior is only dereferenced at
        // click time, and by then the next line has assigned it.
        bottomSheetBackground.setOnClickListener {
            mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
        }
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
        mBottomSheetBehavior!!.isHideable = true
        // With hiding allowed and a zero peek height, collapsed and hidden both leave the sheet
        // off screen. The callback therefore handles those two states the same way.
        mBottomSheetBehavior!!.peekHeight = 0

        // start with the bottom sheet hidden
        mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
        mBottomSheetBehavior!!.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // State changes can arrive after the fragment has started leaving. Touching views
                // or resources at that point would fail.
                if (!isAdded || isRemoving || isDetached) {
                    return
                }
                when (newState) {
                    // No work is done for states in motion; onSlide moves the pager while the
                    // sheet is dragged or settling.
                    BottomSheetBehavior.STATE_DRAGGING, BottomSheetBehavior.STATE_SETTLING -> {
                    }
                    // Comments opened: playback pauses and the pager sits 600 px up, which matches
                    // onSlide at offset 1. The close icon fades out, changes to a back arrow, then
                    // fades in. The set's 300 ms duration applies to each child animation, so the
                    // whole swap takes 600 ms.
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        adapter?.pause()
                        pager.translationY = -600f
                        murge_button.visibility = View.GONE
                        murge_progress.toggleCommentsMode(true)
                        video_position.visibility = View.GONE
                        video_time_stamp.visibility = View.GONE
                        val animationOut = ValueAnimator.ofFloat(1f, 0f).apply {
                            addUpdateListener {
                                val value = it.animatedValue as Float
                                close?.alpha = value
                            }
                            addListener(object : AnimationUtil.AnimationEndListener() {
                                override fun onAnimationEnd(animation: Animator) {
                                    close?.setImageDrawable(resources.getDrawable(R.drawable.ic_back, null))
                                }
                            })
                        }
                        val animationIn = ValueAnimator.ofFloat(0f, 1f).apply {
                            addUpdateListener {
                                val value = it.animatedValue as Float
                                close?.alpha = value
                            }
                        }
                        val animatorSet = AnimatorSet()
                        animatorSet.duration = 300
                        animatorSet.play(animationOut).before(animationIn)
                        animatorSet.start()
                    }
                    // Comments closed: the keyboard is hidden in case the comment input had focus.
                    // The pager offset and controls are restored, the icon goes back to close, and
                    // playback resumes. This branch needs the adapter to exist.
                    BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED -> {
                        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(main_container.windowToken, 0)
                        pager!!.translationY = 0f
                        murge_button.visibility = View.VISIBLE
                        murge_progress.toggleCommentsMode(false)
                        video_position.visibility = View.VISIBLE
                        video_time_stamp.visibility = View.VISIBLE
                        val animationOut = ValueAnimator.ofFloat(1f, 0f).apply {
                            addUpdateListener {
                                val value = it.animatedValue as Float
                                close?.alpha = value
                            }
                            addListener(object : AnimationUtil.AnimationEndListener() {
                                override fun onAnimationEnd(animation: Animator) {
                                    close?.setImageDrawable(resources.getDrawable(R.drawable.ic_close, null))
                                }
                            })
                        }
                        val animationIn = ValueAnimator.ofFloat(0f, 1f).apply {
                            addUpdateListener {
                                val value = it.animatedValue as Float
                                close?.alpha = value
                            }
                        }
                        val animatorSet = AnimatorSet()
                        animatorSet.duration = 300
                        animatorSet.play(animationOut).before(animationIn)
                        animatorSet.start()
                        adapter!!.play()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Moves the pager in proportion to how far the sheet is open. For example, an
                // offset of 0.5 gives -300 px and an offset of 1 gives the same -600 px used when
                // expanded.
                pager?.translationY = -600 * slideOffset
            }
        })


        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Skipped for the initial selection so that startup playback is left to the child
                // created with the first-page flag.
                if (!isFirst) {
                    adapter!!.play()
                }

                // Every page change counts as a play and raises the view count.
                updateCounter(true)

                // Keeps the progress strip in step with the pager. A move of one page animates,
                // and a jump does not. For example, strip 2 and page 3 calls toggleNext, while
                // strip 2 and page 5 cancels the running animation and sets index 5 directly.
                val progress = murge_progress.currentIndex()
                if (progress > position) {
                    if (progress - position > 1) {
                        murge_progress.cancelRunningAnimation()
                        murge_progress.updateIndex(position)
                    } else {
                        murge_progress.togglePrevious()
                    }
                } else if (progress < position) {
                    if (position - progress > 1) {
                        murge_progress.cancelRunningAnimation()
                        murge_progress.updateIndex(position)
                    } else {
                        murge_progress.toggleNext()
                    }
                }
                // The host activity is told about the new position only if it implements
                // DetailsListener.
                if(activity is DetailsListener){
                    val listener = activity as DetailsListener
                    listener.onActivePositionChanged(position)
                }
            }


            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Must be loaded before videosLoaded, which reads the start entry from this list and sizes
        // the adapter from it.
        recordingLiveData = MurgeChainModel.getMurge(murgeId)
        videosLoaded()
        // Registers for bus events such as VideoRemovedEvent. It is only reached when the opening
        // recording was found.
        DorviRaEngine.engine().eventBus().register(this)


        // A tap toggles playback of the current page. A swipe down acts like the close button: it
        // hides an open sheet, or otherwise leaves the screen.
        pager.setOnTouchListener(object : OnSwipeTouchListener(activity as Context?) {
            override fun onTap() {
                adapter?.togglePlay()
            }

            override fun onSwipeDown() {
                onCloseClicked()
            }
        })
    }

    private fun updateMurgeButton() {
        // A disallowed user still sees the button, only faded to 0.2 alpha.
        murge_button.alpha = if (userAllowed) 1f else 0.2f
    }

    fun showTimeline() {
        val recording = currentRecording
        // The timeline is only opened for a recording with a positive id. Request code 1 is
        // matched in onActivityResult.
        if (recording != null && recording.id > 0) {
            Analytics.sendScreenActionEvent("View Timeline", "Recording", recording.id, "Murge", recording.murge)
            val intent = Intent(activity as Context?, MurgeParticipantsActivity::class.java)
            intent.putExtra(ITEM_ID, recording.id)
            startActivityForResult(intent, 1)
        }
    }

    fun showUserProfile(imageView: ImageView?) {
        val recording = currentRecording
        if (recording != null) {
            // When an avatar view is given, its transitionName drives a shared-element transition
            // into the profile screen.
            val options = if (imageView != null) ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity!!, imageView, imageView.transitionName) else null
            MyApplication.showUserDetails(recording.user, options?.toBundle())
        }
    }

    private fun videosLoaded() {
        // A missing entry, an out-of-range index or a null value (through !!) all throw. The
        // exception is caught, reported and treated as no recording, so the screen backs out.
        val recording: RecordingVO? = try {
            ObjectCache.getRecording(recordingLiveData?.get(index)?.value!!)
        } catch (e: Exception) {
            Analytics.sendError( "MurgeDetailsFragment", e.message)
            null
        }

        if (recording == null) {
            activity?.onBackPressed()
            return
        }
        val murgeVO = recording.murgeVO
        userAllowed = !murgeVO.isClosed || UserManager.containsLoggedInUser(murgeVO.users)
        updateMurgeButton()
        UiUtil.fadeOut(thumb)


        // Callbacks for the progress strip. getAvatarForIndex resolves any index the same way
        // currentRecording resolves the current page.
        murge_progress.setavatarProvider(object : MurgeAnimatedProgress.MurgeAnimatedProgressTouchEvents {
            override fun onProgressBackgroundClicked() {
                showTimeline()
            }

            override fun onProgressAvatarClicked(imageView: ImageView?) {
                showUserProfile(imageView)
            }

            override fun getAvatarForIndex(index: Int): String? {
                val recordingIdFromIndex = MurgeChainModel.recordingAt(murgeId, index)?.value
                val recordingFromIndex= if(recordingIdFromIndex!=null)ObjectCache.getRecording(recordingIdFromIndex) else null
                if (recordingFromIndex != null) {
                    return MyApplication.getUserAvatarUrl(recordingFromIndex.user)
                }
                return null
            }

            override fun getCount(): Int {
                // Reads the size from MurgeChainModel on every call, not from the adapter's count
                // that was fixed at construction.
                return MurgeChainModel.getMurge(murgeId).size
            }
        })


        // The adapter must exist before the pager is moved to the start index and before
        // updateCounter runs, because updateCounter returns early while the adapter is null.
        resetAdapter()
        pager!!.currentItem = index
        updateCounter(!isFromFollowingFeed)
        // Only one start action runs, in this priority: comments, then timeline, then tour. Each
        // request flag is cleared once it is acted on.
        if (expandComments) {
            expandComments = false
            showComments()
        } else if (showTimeline) {
            showTimeline = false
            // Before leaving for the timeline, isFirst is cleared so that later page selections
            // play, and the current video is paused.
            isFirst = false
            adapter?.pause()
            showTimeline()
        } else if (MurgeTour.getShowTour(2)) {
            // Tour number 2 shows these six steps in order: participants, timeline, murge button,
            // share, comments and favorite.
            tour = MurgeTour(2, main_container, TourStep(murge_progress.findViewById(R.id.current), getString(R.string.tour_participants_title), getString(R.string.tour_participants)), TourStep(murge_progress.findViewById(R.id.triangle), getString(R.string.tour_timeline_title), getString(R.string.tour_timeline)), TourStep(murge_button, getString(R.string.tour_murge_title), getString(R.string.tour_murge)), TourStep(btnShare, getString(R.string.tour_share_title), getString(R.string.tour_share)), TourStep(btnComments, getString(R.string.tour_comments_title), getString(R.string.tour_comments)), TourStep(btnFavorite, getString(R.string.tour_favorite_title), getString(R.string.tour_favorite)))
        }
    }

    @OnClick(R.id.close)
    fun onCloseClicked() {
        // Close first collapses an open comments sheet. Only a second press leaves the screen.
        if(mBottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
        } else {
            activity!!.onBackPressed()
        }
    }

    @OnClick(R.id.btnOptions)
    fun onOptionsClicked() {
        // Playback stops while the options menu is shown.
        adapter!!.pause()
        val recording = currentRecording
        val menu = MurgeOptionsMenu(baseActivity, recording)
        menu.show(activity!!.supportFragmentManager, "")
    }

    @OnClick(R.id.murge_button)
    fun onMurgeClicked() {

        // A disallowed user's tap is silently ignored.
        if(!userAllowed)
        {
            return
        }

        val recording = currentRecording
        // Throws if the current page has no cached recording.
        MyApplication.recordTrackFromRecording(recording!!)
    }

    @OnClick(R.id.btnComments)
    fun showComments() {
        // Puts a new comments list for the current recording into the sheet's holder, then expands
        // the sheet, which runs the expanded branch of the callback. commitAllowingStateLoss lets
        // this happen even after the state has been saved.
        val recording = currentRecording
        Analytics.sendScreenActionEvent("View Comments", "Recording", recording!!.id)
        val fragment = CommentsListFragment.newInstance(recording)
        fragmentManager!!.beginTransaction()
                .replace(R.id.commentsHolder, fragment)
                .commitAllowingStateLoss()
        mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
    }

    @OnClick(R.id.btnShare)
    fun onShareClicked() {
        adapter!!.pause()
        val recording = currentRecording
        MyApplication.showShare(recording!!.id)
    }

    @OnClick(R.id.btnGem)
    fun onGemClicked() {
        val recording = currentRecording
        MyApplication.createGem(recording!!.murge, recording.id)
    }

    @OnClick(R.id.btnFavorite)
    fun onFavouriteClicked() {
        // Only a recording with a positive id can be toggled. The current favourite state chooses
        // between removing and adding.
        val recording = currentRecording
        val recordingId = recording?.id
        if (recordingId != null && recordingId > 0) {
            val call: Observable<Boolean>
            call = if (UserManager.isFavourite(recordingId)) {
                RecordingManager.removeFavouriteRecording(recordingId)
            } else {
                RecordingManager.addToFavourites(recordingId)
            }
            call.subscribe(object : DisposableObserver<Boolean>() {
                // The event name is decided by reading the state after the change, so a successful
                // add logs Favorite. Errors are only printed, and the icon is left as it was.
                override fun onNext(success: Boolean) {
                    updateFavouriteIcon()
                            Analytics.sendScreenActionEvent(if (UserManager.isFavourite(recordingId)) "Favorite" else "Unfavorite", "Recording", recordingId)

                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onComplete() {}
            })
        }
    }

    private fun updateFavouriteIcon() {
        // Posted to the UI thread so it can be called from the observer callback. The view check
        // stops it from touching views after they have been destroyed.
        activity?.runOnUiThread {
            if (view == null) return@runOnUiThread
            val recording = currentRecording
            if (recording != null) {
                val isFavourite = UserManager.isFavourite(recording.id)
                ImageLoader.into(btnFavorite).load(if (isFavourite) R.drawable.ic_fav_white_active else R.drawable.ic_favorite_new)
            }
        }
    }

    @OnClick(R.id.btnFollow)
    fun onFollowClicked() {
        val recording = currentRecording
        // The follow button is hidden as soon as it is tapped, before the result arrives. On
        // success, the bus is told that user info has changed.
        btnFollow!!.visibility = View.GONE
        Analytics.sendScreenActionEvent("Follow", "User", recording!!.user)
        ObservableHelper.call(UserManager.followUser(recording.userVO), baseActivity).subscribe(object : DisposableObserver<UserVO>() {
            override fun onNext(user: UserVO) {
                UiUtil.showInfo(R.string.now_following_x, user.name)
                DorviRaEngine.engine().eventBus().post(EventsBase.UserInfoUpdated())
            }

            override fun onError(e: Throwable) {
                UiUtil.showInfo(R.string.error_following)
            }

            override fun onComplete() {}
        })
    }

    private fun updateCounter(shouldUpdateVideoCount: Boolean) {
        // Does nothing until resetAdapter has created the adapter. The next check makes sure the
        // current page lies within the recording list.
        if(adapter == null)return
        if (recordingLiveData!!.size > pager.currentItem) {
            val recording = currentRecording
            // Shows a one-based, zero-padded position. For example, page 0 of 7 shows 01 and 07.
            video_position.text = getString(R.string.video_count, String.format("%02d", pager!!.currentItem + 1), String.format("%02d", adapter!!.count))
            if (recording != null) {
                val userVO = recording.userVO
                if (userVO != null) {
                    // Prefers the name, then the display name. If both are empty, the previous
                    // text is left in place.
                    if (!TextUtils.isEmpty(userVO.name)) {
                        video_user_name!!.text = userVO.name
                    } else if (!TextUtils.isEmpty(userVO.displayName)) {
                        video_user_name!!.text = userVO.displayName
                    }
                }
                // Builds the line as relative time, location and view count, joined by the
                // separator. A separator is only added after a part that is non-empty, so a
                // recording with no date and no location shows just the count.
                val dot = getString(R.string.murge_timestamp_dot_separator)
                var ago: String? = ""
                if (recording.createdAt != null) {
                    val createdAt = DorviRaEngine.engine().parseDate(recording.createdAt)
                    ago = DateUtils.getRelativeTimeSpanString(createdAt!!.time).toString()
                }
                if (!UiUtil.isNull(recording.locationName)) {
                    ago += (if (ago!!.isNotEmpty()) dot else "") + recording.locationName
                }
                var viewCount = recording.playCount
                if (shouldUpdateVideoCount) {
                    // The incremented count is written into the recording and stored back in the
                    // cache. A feed update event is also posted.
                    viewCount++
                    recording.playCount = viewCount
                    updateCurrentRecording(recording)
                }
                if (ago!!.isNotEmpty()) {
                    ago += dot
                }
                ago += context!!.resources.getQuantityString(R.plurals.redesign_view_count, viewCount, viewCount)
                video_time_stamp.text = ago
                val murgeVO = recording.murgeVO
                // Direct-access murges hide sharing, gems, comments and favourites. Other murges
                // show them, with a badge only when there is at least one comment.
                if ("direct".equals(murgeVO?.access, ignoreCase = true)) {
                    btnShare!!.visibility = View.GONE
                    btnGem!!.visibility = View.GONE
                    btnComments!!.visibility = View.GONE
                    txtCommentsBadge!!.visibility = View.GONE
                    btnFavorite!!.visibility = View.GONE
                } else {
                    btnShare!!.visibility = View.VISIBLE
                    btnGem!!.visibility = View.VISIBLE
                    btnComments!!.visibility = View.VISIBLE
                    if (recording.commentCount > 0) {
                        txtCommentsBadge!!.visibility = View.VISIBLE
                        txtCommentsBadge!!.text = recording.commentCount.toString()
                    } else {
                        txtCommentsBadge!!.visibility = View.GONE
                    }
                    btnFavorite!!.visibility = View.VISIBLE
                    updateFavouriteIcon()
                }
                murge_button.visibility = View.VISIBLE
            } else {
                video_user_name!!.text = ""
                btnShare!!.visibility = View.GONE
                btnGem!!.visibility = View.GONE
                btnComments!!.visibility = View.GONE
                murge_button.visibility = View.GONE
                btnFollow!!.visibility = View.GONE
                btnFavorite!!.visibility = View.GONE
                video_time_stamp.text = ""
                return
            }
            if (recording.murgeVO != null) {
                // Each counter update marks this recording as the last one seen in its murge.
                MessagesModel.setLastSeenRecording(recording.murgeVO.id, recording.id)
            }
            // Follow is offered only when the recording has a user who is neither the logged-in
            // user nor someone the logged-in user already follows.
            btnFollow!!.visibility = if (recording.userVO == null || UserManager.isLoggedInUser(recording.userVO.id) || UserManager.follows(recording.userVO.id)) View.GONE else View.VISIBLE
        }

    }

    // Stores the recording under the current page's id, then posts a feed update event. Nothing
    // happens for a null recording.
    private fun updateCurrentRecording(recording: RecordingVO?) {
        if (recording != null) {
            val current = currentRecording
            if (current != null) {
                ObjectCache.put(current.id, recording)
            }
            UiUtil.postEvent(FeedFollowingModel.FeedUpdatedEvent(null))
        }
    }

    override fun onPause() {
        super.onPause()
        // The screen is kept on only while the fragment is resumed.
        activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    @Subscribe
    fun onVideoRemoved(event: EventsBase.VideoRemovedEvent) {
        // If any page holds the removed video's id, close is called. When the comments sheet is
        // open, that only hides the sheet.
        for (i in recordingLiveData!!.indices) {
            val videoLiveData = recordingLiveData!![i]
            if (videoLiveData!!.value != null && videoLiveData.value == event.videoId) {
                onCloseClicked()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // With adjust-nothing, the keyboard opening for comments does not resize the video layout.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // Refreshes the counter without counting a play, and puts the progress strip back on the
        // current page.
        updateCounter(false)
        murge_progress.updateIndex(pager!!.currentItem)
    }

    override fun onDestroy() {
        // Destroys the adapter and drops the list. Later reads through !! of either one would
        // throw.
        super.onDestroy()
        if (adapter != null) {
            adapter!!.destroy()
            adapter = null
        }
        if (recordingLiveData != null) {
            recordingLiveData = null
        }
    }

    private fun resetAdapter() {
        if (adapter != null) {
            // destroy also removes every page change listener from the pager, including the one
            // added in onViewCreated.
            adapter!!.destroy()
        }
        adapter = VideoPagerAdapter(childFragmentManager)
        pager!!.adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles the result of the timeline opened with request code 1. A successful result needs
        // data, and a missing index (-1) is ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                val index = data!!.getIntExtra(ITEM_INDEX, -1)
                if (index >= 0) {
                    // Same page: playback resumes after 1 s. Neighbouring page: the pager switches
                    // after 1 s. Any other page: the pager switches right away.
                    if (index == pager!!.currentItem) {
                        Handler().postDelayed({
                            adapter?.play()
                        }, 1000)
                    } else if (index == pager!!.currentItem + 1 || index == pager!!.currentItem - 1) {
                        Handler().postDelayed({
                            pager?.currentItem = index
                        }, 1000)
                    } else {
                        pager!!.currentItem = index
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Tears down the tour. The sheet callback is removed so that later state changes cannot
        // reach destroyed views.
        if (tour != null) {
            tour!!.destroy()
            tour = null
        }
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior!!.setBottomSheetCallback(null)
        }
        super.onDestroyView()
        // The catch covers the case where onViewCreated returned before registering, since the bus
        // refuses to unregister an object it never registered.
        try {
            DorviRaEngine.engine().eventBus().unregister(this)
        } catch (e: IllegalArgumentException) {
        }
    }


    override fun onBackPressed(): Boolean {
        // Back first hides an open comments sheet and reports the press as handled. Otherwise the
        // base class decides.
        if ( mBottomSheetBehavior != null && mBottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
            return true
        }
        return super.onBackPressed()
    }

    // Binding a click handler makes these views clickable, so taps on them are consumed and do
    // nothing.
    @OnClick(R.id.main_container, R.id.progress, R.id.bottomSheetBackground)
    fun onSideClicked() {

    }

    // Pages are created by the FragmentPagerAdapter. Each created child is also recorded by
    // position so that play, pause and toggle can reach it. The page count is fixed at
    // construction.
    private inner class VideoPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private var fragments: Array<VideoDetailsFragmentNew?>? = null

        /**
         * Null if the pager is gone, the array has been destroyed, the array is too short, or the
         * current page has not been created through getItem.
         */
        private val currentFragment: VideoDetailsFragmentNew?
            get() = if (pager != null) {
                if (fragments != null && fragments!!.size > pager.currentItem) fragments!![pager.currentItem] else null
            } else null

        init {
            fragments = arrayOfNulls(recordingLiveData!!.size)
        }

        override fun getCount(): Int {
            return fragments!!.size
        }

        override fun getItem(position: Int): Fragment {

            // The first-page flag is true only for the start page while isFirst holds. Once that
            // page is created, isFirst is cleared, so recreating the page later passes false.
            val videoFragment = VideoDetailsFragmentNew.newInstance(murgeId, position, imageUrl, isFirst && position== index)
            videoFragment.setListener(object  : VideoDetailsFragmentNew.VideoDetailsFragmentListener{
                override fun onVideoFinished() {
                    // When a video finishes, the pager advances to the next page with animation.
                    // It stops at the last page, where count - 1 equals the current item.
                    if(pager.currentItem < count -1){
                        pager.setCurrentItem(pager.currentItem+1, true)
                    }
                }

                override fun onVideoProgress(progress: Int) {
                    murge_progress.setProgress(progress)
                }

            })


            // Recording the page here is what lets play and pause find it later.
            fragments!![position] = videoFragment
            if (isFirst && position == index) {
                isFirst = false
            }
            return videoFragment
        }

        /**
         * Stops every other recorded page before playing the current one, so only one video plays
         * at a time. This does nothing without a pager.
         */
        fun play() {
            if (pager != null) {
                val currentFragment = currentFragment
                for (fragment in fragments!!) {
                    if (fragment != null && fragment != currentFragment) {
                        fragment.stop()
                    }
                }
                currentFragment?.play()
            }
        }

        /**
         * Resets only the current page, then empties and drops the array. After this, getCount
         * throws through its !!, so the pager needs a new adapter.
         */
        fun destroy() {
            if (pager != null) {
                pager!!.clearOnPageChangeListeners()
            }
            if (fragments != null) {
                val currentFragment = currentFragment
                currentFragment?.reset()
                for (i in fragments!!.indices) {
                    fragments!![i] = null
                }
            }
            fragments = null
        }

        fun pause() {
            currentFragment?.pause()
        }

        internal fun togglePlay() {
            currentFragment?.togglePlay()
        }
    }

    // Implemented by a host activity that wants to hear about position changes;
    // onActivePositionChanged is called from onPageSelected.
    interface DetailsListener{
        fun onDetailsClosed()
        fun onActivePositionChanged(index :Int)
    }


    companion object {
        /**
         * Argument keys for the flags read in onViewCreated.
         */
        private var EXPAND_COMMENTS = "com.dorvira.mark2ui.expand_comments"
        private var SHOW_TIMELINE = "com.dorvira.mark2ui.show_timeline"
        private var FROM_FOLLOWING = "com.dorvira.mark2ui.from_following"
        /**
         * Packs every argument onViewCreated reads. A null recordingId throws at the !! below.
         */
        fun newInstance(recordingId: Long?, index: Int, recordingStillUrl: String?, expandComments: Boolean, showTimeline: Boolean, isFromFollowingFeed: Boolean): MurgeDetailsFragmentNew {
            val mdfn = MurgeDetailsFragmentNew()
            val args = Bundle()
            args.putLong(ITEM_ID, recordingId!!)
            args.putInt(ITEM_INDEX, index)
            args.putString(ITEM_IMAGE, recordingStillUrl)
            args.putBoolean(EXPAND_COMMENTS, expandComments)
            args.putBoolean(SHOW_TIMELINE, showTimeline)
            args.putBoolean(FROM_FOLLOWING, isFromFollowingFeed)
            mdfn.arguments = args
            return mdfn
        }
    }
}
