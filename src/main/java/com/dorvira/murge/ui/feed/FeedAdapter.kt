/*
 * Binds a feed list whose rows are either gems or murges, choosing each row's type from the item's
 * isGem flag and creating the matching view holder. Gem rows show the owner, a title and a
 * horizontal list of the gem's recordings. Murge rows load their latest recording from ObjectCache
 * and set up a horizontal video pager, plus a participants strip, comment badge, caption, menu and
 * favourite button that follow whichever page is showing. Opening a pager page records that row in
 * activeRow, and a later updatePosition call stores a horizontal index for it in positions, so the
 * next bind starts the pager there. destroy sets currentUser and positions to null.
 */
package com.dorvira.murge.ui.feed

import android.graphics.Paint
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager
import com.dorvira.mark2ui.BaseActivity
import com.dorvira.mark2ui.EndlessListAdapterNew
import com.dorvira.mark2ui.ImageLoader
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.UiUtil
import com.dorvira.mark2ui.ViewHolderBase
import com.dorvira.model.data.ObjectCache
import com.dorvira.model.data.managers.RecordingManager
import com.dorvira.model.data.managers.UserManager
import com.dorvira.model.data.vo.FeedItemVO
import com.dorvira.model.data.vo.GemVO
import com.dorvira.model.data.vo.UserVO
import com.dorvira.model.io.Analytics
import com.dorvira.murge.R
import com.dorvira.murge.TagHighlighter
import com.dorvira.murge.ui.videodetails.GemItemAdapter
import com.dorvira.murge.ui.videodetails.GemViewHolder
import com.dorvira.murge.view.FlexibleDividerDecoration

import io.reactivex.observers.DisposableObserver

abstract class FeedAdapter(myDataset: MutableList<FeedItemVO>, context: BaseActivity, currentUser: UserVO?,
                           noItemsTitle: String, noItemsText: String, @DrawableRes noItemsIcon: Int,
                           noItemsButtonText: String, noItemsButtonClickListener: View.OnClickListener) :
        EndlessListAdapterNew<ViewHolderBase, FeedItemVO>(myDataset, noItemsTitle, noItemsText,
                noItemsIcon, noItemsButtonText,
                noItemsButtonClickListener), FlexibleDividerDecoration.PaintProvider {
    private var context: BaseActivity = context
    private var currentUser: UserVO? = currentUser
    /**
     * View type codes returned by getEndlessItemViewType and compared in getEndlessViewHolder.
     */
    private val TYPE_GEM = 1
    private val TYPE_MURGE = 2
    /**
     * Maps an adapter row to the horizontal page that row's pager should start on. Rows with no
     * entry fall back to the recording's own position.
     */
    private var positions: MutableMap<Int, Int>? = HashMap()
    /**
     * Row last opened through openItemAt. It stays -1 until a page is opened, and while it is -1
     * updatePosition does nothing.
     */
    private var activeRow = -1

    /**
     * Any view type other than TYPE_GEM gets a ChainRecordingViewHolder, so murge rows and unknown
     * codes share the same layout.
     */
    override fun getEndlessViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase {
        return if (viewType == TYPE_GEM) {
            GemViewHolder(parent)
        } else {
            ChainRecordingViewHolder(parent)
        }
    }

    /**
     * Every holder that is not a ChainRecordingViewHolder is cast to GemViewHolder, which relies
     * on getEndlessViewHolder creating only these two holder classes.
     */
    override fun bindEndlessViewHolder(holder: ViewHolderBase, position: Int) {
        if (holder is ChainRecordingViewHolder) {
            bindMurgeViewHolder(holder, position)
        } else {
            bindGemViewHolder(holder as GemViewHolder, position)
        }
    }

    private fun bindGemViewHolder(holder: GemViewHolder, position: Int) {
        // An item flagged as a gem but carrying no gemVO leaves the row showing whatever it was
        // last bound with.
        val gem: GemVO = getItemAt(position).gemVO ?: return
        if (gem.userVO != null) {
            holder.userName.text = gem.userVO.name
            holder.userName.setOnClickListener({
                MyApplication.showUserDetails(gem.userVO, null) })
            holder.userThumb.setOnClickListener({
                MyApplication.showUserDetails(gem.userVO, null) })
        } else {
            // Holders are reused, so the no-op listeners here replace click handlers left over
            // from a gem that did have a user.
            holder.userName.text = ""
            holder.userName.setOnClickListener({})
            holder.userThumb.setOnClickListener({})
        }
        // The separator is appended even when the name is empty, so a gem without a user shows
        // just " - ".
        holder.userName.text = holder.userName.text.toString() + " - "
        holder.title.text = gem.name ?: ""
        val loader = ImageLoader.into(holder.userThumb).circle()
        loader.load(MyApplication.getUserAvatarUrl(gem.user))

        val recordings = gem.recordings
        val adapter = object : GemItemAdapter(recordings) {
            override fun gemItemSelected(position: Int) {
                MyApplication.showGem(gem, position)
            }
        }

        // Each bind installs a fresh horizontal layout manager and a new GemItemAdapter built over
        // this gem's recordings.
        holder.list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        holder.list.adapter = adapter

        holder.btnMore.setOnClickListener({
            GemOptionsMenu(context, gem)
                    .run { show(this@FeedAdapter.context.supportFragmentManager, "") } })
    }

    private fun bindMurgeViewHolder(holder: ChainRecordingViewHolder, position: Int) {
        val itemData = ObjectCache.getRecording(getItemAt(position).latestRecordingId)
        itemData ?: return
        // True when the murge is still open, or when it is closed but the logged-in user is among
        // its users. The participants view receives this flag.
        val currentUserIsMurgeParticipant = !itemData.murgeVO.isClosed || UserManager.containsLoggedInUser(itemData.murgeVO.users)

        holder.title.text = itemData.formattedTitle
        if (itemData.userVO != null) {
            val name: String = itemData.userVO.name
            val id = itemData.userVO.id
            // Counts friends other than the poster. Entries equal to the poster's id are tallied
            // and subtracted from the list size. For example, friends [5, 7, 9] with id 5 gives 3
            // - 1 = 2. Null entries are skipped in the tally but still count toward the size.
            var validFriendCount = 0
            if (itemData.friends != null && itemData.friends.size > 0) {
                for (friend in itemData.friends) {
                    if (friend == null) continue
                    if (friend == id) validFriendCount++
                }
                validFriendCount = itemData.friends.size - validFriendCount
            }
            // A count of 0 uses the plain username string. Otherwise the plural resource receives
            // the count twice: once to pick the plural form and once as a format argument.
            val usernameText = if (validFriendCount == 0)
                context.getString(R.string.username_format, name)
            else
                context.resources.getQuantityString(R.plurals.username_plus_x_friends,
                        validFriendCount, name, validFriendCount)
            val dot = context.getString(R.string.murge_timestamp_dot_separator)
            val userInfoText = if (!UiUtil.isNull(itemData.locationName)) {
                "$usernameText$dot${itemData.locationName}"
            } else {
                usernameText
            }
            holder.userInfo.text = userInfoText
            holder.userIcon.visibility = View.GONE
            // position appears to be 1-based, so subtracting one gives the timeline index. A
            // recording at position 3 opens index 2.
            holder.title.setOnClickListener { MyApplication.getActivity().showTimeline(itemData.id, itemData.position - 1) }
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            holder.userInfo.setOnClickListener { MyApplication.getActivity().showTimeline(itemData.id, itemData.position - 1) }
        } else {
            holder.userInfo.text = "..."
        }
        // The badge is hidden for zero comments rather than showing "0".
        if (itemData.commentCount != 0) {
            holder.txtCommentsBadge.text = itemData.commentCount.toString()
            holder.txtCommentsBadge.visibility = View.VISIBLE
        } else {
            holder.txtCommentsBadge.visibility = View.GONE
        }
        holder.btnComments.setOnClickListener { MyApplication.showComments(itemData) }
        holder.btnShare.setOnClickListener { MyApplication.showShare(itemData.id) }
        holder.btnGem.setOnClickListener {
            MyApplication.createGem(itemData.murge, itemData.relatedRecordingIds, itemData.position - 1)
        }
        holder.btnMore.setOnClickListener({
            MurgeOptionsMenu(context, itemData)
                    .run { show(this@FeedAdapter.context.supportFragmentManager, "") } })

        holder.btnFavorite.visibility = View.VISIBLE
        val currentRecordings = ObjectCache.getRecordings(itemData.relatedRecordingIds)
        // A stored page for this row takes priority over the recording's own position. With no
        // entry, a recording at position 4 starts on index 3.
        var currentIndex = if (positions!!.containsKey(position))
            positions!![position]!!
        else
            itemData.position - 1
        // The participants strip and favourite button are set up only when currentIndex falls
        // inside the loaded recordings. A start index of 5 with 5 recordings hides the strip and
        // leaves btnFavorite as last set.
        if (currentRecordings.size > 0 && currentIndex < currentRecordings.size) {
            holder.participantsView.visibility = View.VISIBLE
            holder.participantsView.setItemsAndIndex(currentRecordings, currentIndex, currentUserIsMurgeParticipant)
            // A missing recording at this index passes 0, which updateShareButton treats as hiding
            // the button.
            updateShareButton(holder.btnFavorite, currentRecordings[currentIndex]?.id ?: 0)
        } else {
            holder.participantsView.visibility = View.GONE
        }

        if (itemData.caption != null && !TextUtils.isEmpty(itemData.caption)) {
            TagHighlighter.highlightTags(holder.txtCaption, itemData.caption, 2)
        } else {
            holder.txtCaption.text = ""
        }

        // The listener finds this row's item in mDataset wherever it now sits, so rows removed
        // above it do not shift the one that is opened or removed.
        val feedItem = getItemAt(position)
        HorizontalVideoPagerAdapter.setupViewPager(holder.mViewPager, context, currentUser, itemData, currentIndex, object : HorizontalVideoPagerAdapter.Listener {
            override fun onSelected(horizontalPosition: Int) {
                val index = mDataset.indexOfFirst { it === feedItem }
                if (index >= 0) openItemAt(index, horizontalPosition)
            }

            override fun onEmpty() {
                val index = mDataset.indexOfFirst { it === feedItem }
                if (index < 0) return
                mDataset.removeAt(index)
                notifyItemRemoved(index)
            }
        })
        // A row bound again without being recycled drops its earlier page listener first.
        holder.mViewPager.clearOnPageChangedListeners()
        holder.mViewPager.addOnPageChangedListener(RecyclerViewPager.OnPageChangedListener { oldPage, newPage ->
            val data = if (oldPage < newPage) {
                holder.participantsView.animateForward()
            } else {
                holder.participantsView.animateBackward()
            }
            if (data.commentsCount != 0) {
                holder.txtCommentsBadge.text = data.commentsCount.toString()
                holder.txtCommentsBadge.visibility = View.VISIBLE
            } else {
                holder.txtCommentsBadge.visibility = View.GONE
            }
            // If the slot for the new page is null, comments, caption and menu keep the handlers
            // from the previous page.
            if (currentRecordings[data.index] != null) {
                val recordingVO = currentRecordings[data.index]
                holder.btnComments.setOnClickListener { MyApplication.showComments(recordingVO!!) }
                if (!TextUtils.isEmpty(recordingVO!!.caption)) {
                    TagHighlighter.highlightTags(holder.txtCaption, recordingVO.caption, 2)
                } else {
                    holder.txtCaption.text = ""
                }
                holder.btnMore.setOnClickListener({
                    MurgeOptionsMenu(context, recordingVO!!)
                            .run { show(this@FeedAdapter.context.supportFragmentManager, "") } })
            }

            // Sharing always uses the row's recording id, not the recording on the newly shown
            // page.
            holder.btnShare.setOnClickListener { MyApplication.showShare(itemData.id) }
            updateShareButton(holder.btnFavorite, currentRecordings[newPage]?.id ?: 0)
        })
    }

    /**
     * Ids of zero or below set the button INVISIBLE rather than GONE, so the row layout keeps its
     * space.
     */
    fun updateShareButton(button: ImageButton?, videoId: Long) {
        if (videoId <= 0) {
            button!!.visibility = View.INVISIBLE
            return
        }
        button!!.visibility = View.VISIBLE
        button.setImageDrawable(context.getDrawable(if (UserManager.isFavourite(videoId)) R.drawable.ic_favs_black_active else R.drawable.ic_fav_dark))
        button.setOnClickListener {
            // Each click reads the favourite state again, so repeated taps alternate between
            // adding and removing.
            val observable = if (UserManager.isFavourite(videoId)) {
                RecordingManager.removeFavouriteRecording(videoId)
            } else {
                RecordingManager.addToFavourites(videoId)
            }
            observable.subscribe(object : DisposableObserver<Boolean>() {
                override fun onNext(aBoolean: Boolean) {
                    // The icon and analytics event are driven by the state read after the call
                    // reports back, not by which call was made.
                    context.runOnUiThread {
                        val favorites = UserManager.isFavourite(videoId)
                        button.setImageDrawable(context.getDrawable(if (favorites) R.drawable.ic_favs_black_active else R.drawable.ic_fav_dark))
                        Analytics.sendScreenActionEvent(if (favorites) "Favorite" else "Unfavorite", "Recording", videoId)
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onComplete() {}
            })
            // This runs right after subscribing, before onNext arrives, so rows rebind with
            // whatever favourite state UserManager reports at that moment.
            notifyDataSetChanged()
        }
    }

    override fun getEndlessItemViewType(position: Int): Int {
        return if (getItemAt(position).isGem) {
            TYPE_GEM
        } else {
            TYPE_MURGE
        }
    }

    /**
     * Saves the row first, so that a later updatePosition call knows which row's start page to
     * store.
     */
    private fun openItemAt(position: Int, horizontalPosition: Int) {
        val recording = ObjectCache.getRecording(getItemAt(position).latestRecordingId)
        activeRow = position
        // The still image URL is built from the recording's user and id and passed along with the
        // chosen page.
        context.showMurge(recording.id, horizontalPosition, MyApplication.getRecordingStillUrl(recording.user, recording.id), true, false, false)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is ChainRecordingViewHolder) {
            // The pager is cleared before the holder goes back to the pool, so its old pages are
            // not carried into the next bind.
            HorizontalVideoPagerAdapter.clearViewPager(holder.mViewPager)
        }
        super.onViewRecycled(holder)
    }

    /**
     * Stores the given page for the last opened row and rebinds only that row, whose bind then
     * reads it through positions.
     */
    fun updatePosition(position: Int) {
        if (activeRow >= 0) {
            positions!![activeRow] = position
            notifyItemChanged(activeRow)
        }
    }

    override fun destroy() {
        currentUser = null
        positions = null
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    /**
     * Builds a new Paint on every call, a 1 dp line in lineColor, whatever the row position.
     */
    override fun dividerPaint(position: Int, parent: RecyclerView): Paint {
        val paint = Paint()
        paint.color = ContextCompat.getColor(context, R.color.lineColor)
        paint.strokeWidth = UiUtil.dpToPx(1).toFloat()
        return paint
    }

    /**
     * Scans the whole list and rebinds every row whose latest recording has this id, so one
     * recording shared by several rows refreshes all of them.
     */
    fun recordingUpdated(id: Long) {
        for (i in 0 until mDataset.size) {
            if (mDataset[i].latestRecordingId == id) {
                notifyItemChanged(i)
            }
        }
    }
}
