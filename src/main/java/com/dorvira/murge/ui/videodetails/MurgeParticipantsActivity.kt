/*
 * Shows the chain timeline around one recording, plus sections for the user's own clips, followed
 * participants, other participants and gems. When the user picks a timeline slot or one of their
 * own clips, the activity returns its zero-based index through setResult and closes. onCreate
 * looks up the recording in ObjectCache by the id extra and closes if it is not found. It then
 * observes the chain's per-slot LiveData so that the timeline redraws as ids arrive. A timeline
 * fetch splits users into friends and others, then calls refreshContents, which rebuilds the lists
 * and reloads gems.
 */
package com.dorvira.murge.ui.videodetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import butterknife.ButterKnife
import butterknife.OnClick

import com.dorvira.mark2ui.BaseActivity
import com.dorvira.mark2ui.Constants
import com.dorvira.mark2ui.EventsBase
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.model.data.ObjectCache
import com.dorvira.model.data.managers.DorviRaResponse
import com.dorvira.model.data.managers.RecordingManager
import com.dorvira.model.data.managers.UserManager
import com.dorvira.model.data.vo.GemVO
import com.dorvira.model.data.vo.RecordingVO
import com.dorvira.model.data.vo.UserVO
import com.dorvira.model.io.Analytics
import com.dorvira.murge.R
import com.dorvira.murge.model.MurgeChainModel
import com.dorvira.murge.ui.MurgeFonts
import com.dorvira.murge.view.TimelineSection
import com.squareup.otto.Subscribe

import io.reactivex.observers.DisposableObserver

class MurgeParticipantsActivity : BaseActivity() {

    var itemData: RecordingVO? = null
    /**
     * Zero-based slot of this recording in the chain.
     */
    internal var selectedIndex: Int = 0
    internal var mine = ArrayList<RecordingVO>()
    internal var friends = ArrayList<UserVO>()
    internal var others = ArrayList<UserVO>()
    internal var gems = ArrayList<GemVO>()
    /**
     * One LiveData per chain slot, each holding that slot's recording id once known; replaced in
     * onCreate by the chain model's list.
     */
    internal var recordings: ArrayList<MutableLiveData<Long>>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_participants)
        Analytics.sendScreenViewEvent("Timeline")
        ButterKnife.bind(this)
        val title = findViewById<TextView>(R.id.murge_name)!!
        MurgeFonts.setStyle(title, MurgeFonts.Style.SEMIBOLD)


        // A missing extra defaults to id 0; if the cache has no recording for the id, the activity
        // finishes before any views are wired.
        itemData = ObjectCache.getRecording(intent.getLongExtra(Constants.ITEM_ID, 0))
        if (itemData == null) {
            finish()
            return
        }

        val name = findViewById<TextView>(R.id.murge_name)
        name.text = itemData!!.formattedTitle

        recordings = MurgeChainModel
                .getMurge(itemData!!.murge)
        // The recording's position is one-based, so position 3 becomes index 2.
        selectedIndex = itemData!!.position -1

        val adapter = object : TimelineAdapter(selectedIndex) {
            override fun getTotalCount(): Int {
                // Counts every slot, including slots whose ids have not loaded yet.
                return if (recordings?.isEmpty()!!) 0 else recordings!!.size
            }

            override fun getRecordingAt(position: Int): RecordingVO? {
                // Returns null while a slot has no id or the id is not cached, and asks the chain
                // model to load that position; the observer below redraws the timeline when the
                // slot updates.
                val recording = recordings?.get(position)?.value?.let { ObjectCache.getRecording(it) }
                if (recording == null) {
                    MurgeChainModel.loadPosition(itemData!!.murge, position)
                }
                return recording
            }

            override fun onClicked(position: Int) {
                val data = Intent()
                data.putExtra(Constants.ITEM_INDEX, position)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }

        var section = findViewById<TimelineSection>(R.id.timeline_section)!!
        section.setAdapter(adapter, 0)
        findViewById<TimelineSection>(R.id.timeline_section)!!
            .scrollToPosition(selectedIndex)
        // The label shows the one-based current slot over the total, e.g. index 2 of 10 slots
        // gives " 3/10".
        findViewById<TimelineSection>(R.id.timeline_section)!!
                .setCount(" " + (selectedIndex + 1) + "/" +
                        adapter.itemCount)
        findViewById<TimelineSection>(R.id.timeline_section)!!.setCollapsible(false)


        // One shared observer redraws the whole timeline on any slot change, tied to this
        // activity's lifecycle.
        val observer = Observer<Long> { adapter.notifyDataSetChanged() }
        for (recording in recordings!!) {
            recording.observe(this, observer)
        }


        ObservableHelper.call(RecordingManager.fetchTimeline(itemData!!.murge),
            this).subscribe(object : DisposableObserver<DorviRaResponse>() {

                // Errors are ignored, so the sections keep their earlier contents, which start out
                // empty.
                override fun onError(e: Throwable) {}

                override fun onComplete() {}

                override fun onNext(response: DorviRaResponse) {
                    // Replaces all three lists; followed users go to friends and the rest go to
                    // others, with each id kept once per list.
                    mine = response.userRecordings as ArrayList<RecordingVO>
                    others = ArrayList()
                    friends = ArrayList()
                    for (user in response.users) {
                        if (UserManager.follows(user.id)) {
                            if (!containsUser(friends, user)) {
                                friends.add(user)
                            }
                        } else {
                            if (!containsUser(others, user)) {
                                others.add(user)
                            }
                        }
                    }
                    refreshContents()
                }
            })

        findViewById<TimelineSection>(R.id.gems_section).setCollapsed(true)
        // Draws the sections right away with the initial empty lists; onNext redraws them when the
        // fetch returns.
        refreshContents()
    }

    /**
     * Matches by id with a linear scan; a null user never matches, so the result is false.
     */
    private fun containsUser(users: ArrayList<UserVO>, userVO: UserVO?): Boolean {
        for (u in users) {
            userVO?.let {
                if (u.id == userVO.id) {
                    return true
                }
            }
        }
        return false
    }

    private fun refreshContents() {

        val yourAdapter = object : TimelineAdapter(selectedIndex, false) {
            override fun getTotalCount(): Int {
                return if (mine.isEmpty()) 0 else mine.size
            }

            override fun getRecordingAt(position: Int): RecordingVO {
                return mine[position]
            }

            override fun onClicked(position: Int) {
                val data = Intent()
                // Converts the clip's one-based chain position to the same zero-based index the
                // timeline returns.
                data.putExtra(Constants.ITEM_INDEX, mine[position].position - 1)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }

        var section = findViewById<TimelineSection>(R.id.your_videos_section)!!
        section.setAdapter(yourAdapter, 0)

        section = findViewById(R.id.friends_section)
        section.setAdapter(ParticipantsListAdapter(friends))

        section = findViewById(R.id.others_section)
        section.setAdapter(ParticipantsListAdapter(others))

        loadGems()
    }

    private fun loadGems() {

        // A missing recording or a murge id of 0 or less skips the gem fetch.
        val murge = itemData?.murge ?: 0L
        if (murge > 0) {
            ObservableHelper.call(RecordingManager.getGems(murge),
                this).subscribe(object : DisposableObserver<List<GemVO>>() {
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
                override fun onNext(gems: List<GemVO>) {
                    // Each result installs a fresh adapter, replacing the previous gem list.
                    findViewById<TimelineSection>(R.id.gems_section).setAdapter(GemsAdapter(gems, this@MurgeParticipantsActivity, true))
                }
            })
        }
    }

    @OnClick(R.id.murge_button)
    fun onMurgeClick() {
        MyApplication.recordTrackFromRecording(itemData)
    }

    @Subscribe
    fun onGemRemoved(event: EventsBase.GemRemovedEvent) {
        loadGems()
    }

    override fun onResume() {
        super.onResume()
        // Redraws the others list and refetches gems on every return to the screen, so changes
        // made elsewhere appear.
        findViewById<TimelineSection>(R.id.others_section).notifyDataSetChanged()
        loadGems()
    }

    companion object {
        const val PLAY_VIDEO_INDEX = 1
    }
}
