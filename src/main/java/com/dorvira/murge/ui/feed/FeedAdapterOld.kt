/*
 * Binds a feed of recording ids, held by an endless list base adapter, into rows that show a
 * recording's title, poster and friends line, comment badge, action buttons, participants strip
 * and horizontal video pager. Each bind reads the recording and its related recordings from
 * ObjectCache. A page listener re-targets the badge, caption, menu and favourite button to the
 * recording under the new page. Tapping a page records the row in activeRow, and a later
 * updatePosition stores the returned page index in positions so the next bind starts the pager
 * there. After destroy nulls positions, binding a row or calling updatePosition would throw on the
 * `!!` reads.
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
import androidx.recyclerview.widget.RecyclerView
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager
import com.dorvira.mark2ui.BaseActivity
import com.dorvira.mark2ui.EndlessListAdapterNew
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.ObjectCache
import com.dorvira.model.data.managers.RecordingManager
import com.dorvira.model.data.managers.UserManager
import com.dorvira.model.data.vo.RecordingVO
import com.dorvira.model.data.vo.UserVO
import com.dorvira.model.io.Analytics
import com.dorvira.murge.R
import com.dorvira.murge.TagHighlighter
import com.dorvira.murge.view.FlexibleDividerDecoration
import io.reactivex.observers.DisposableObserver

abstract class FeedAdapterOld(myDataset: MutableList<Long>, protected var context: BaseActivity,
                                                    private var currentUser: UserVO?,
                                                    noItemsTitle: String, noItemsText: String, @DrawableRes noItemsIcon: Int,
                                                    noItemsButtonText: String, noItemsButtonClickListener: View.OnClickListener)
    : EndlessListAdapterNew<ChainRecordingViewHolder, Long>(myDataset, noItemsTitle, noItemsText, noItemsIcon,
        noItemsButtonText, noItemsButtonClickListener), FlexibleDividerDecoration.PaintProvider {
    /**
     * Maps an adapter row position to the pager page that row should reopen on; rows without an
     * entry fall back to the recording's own position.
     */
    private var positions: MutableMap<Int, Int>? = HashMap()
    /**
     * Row last opened through openItemAt; -1 means none, so updatePosition does nothing until a
     * page has been tapped.
     */
    private var activeRow = -1

    override fun getEndlessViewHolder(parent: ViewGroup, viewType: Int): ChainRecordingViewHolder {
        return ChainRecordingViewHolder(parent)
    }

    /**
     * Rows whose id is missing from ObjectCache are left with whatever the recycled holder showed
     * before.
     */
    override fun bindEndlessViewHolder(holder: ChainRecordingViewHolder, position: Int) {
        val recordingId = getItemAt(position)
        val recording = ObjectCache.getRecording(recordingId)
        if (recording != null) {
            // A closed recording still counts as open when the logged-in user is among its users;
            // the flag is passed on to the participants strip.
            val isOpen = !recording.murgeVO.isClosed || UserManager.containsLoggedInUser(recording.murgeVO.users)

            holder.title.setText(recording.formattedTitle)

            if (recording.userVO != null) {
                val name = recording.userVO.name
                val userId = recording.userVO.id
                // Friends other than the posting user
                val friendsCount = if (recording.friends == null || recording.friends.size <= 0) 0 else {
                    // Subtracts each entry equal to the poster's id, so friends [5, 7, 5] with
                    // userId 5 gives 3 - 2 = 1; null entries still count as friends.
                    recording.friends.size - recording.friends.sumBy {
                        if (it != null && it.toLong() == userId) {
                            1
                        } else {
                            0
                        }
                    }
                }
                var userText = if (friendsCount == 0) context.getString(R.string.username_format, name) else {
                    context.getResources().getQuantityString(R.plurals.username_plus_x_friends, friendsCount, name, friendsCount)
                }
                val sep = context.getString(R.string.murge_timestamp_dot_separator)
                if (!UiUtil.isNull(recording.locationName)) {
                    userText += sep + recording.locationName
                }
                holder.userInfo.setText(userText)

                holder.userIcon.setVisibility(View.GONE)

                val topicClickListener = View.OnClickListener {
                    // recording.position is treated as 1-based here and at startIndex, so a
                    // position of 3 opens page 2.
                    MyApplication.getActivity().showTimeline(recording.id, recording.position - 1)
                }
                holder.title.setOnClickListener(topicClickListener)
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                holder.userInfo.setOnClickListener(topicClickListener)

            } else {
                holder.userInfo.setText("...")
            }

            if (recording.commentCount != 0) {
                holder.txtCommentsBadge.setText(recording.commentCount.toString())
                holder.txtCommentsBadge.setVisibility(View.VISIBLE)
            } else {
                holder.txtCommentsBadge.setVisibility(View.GONE)
            }

            holder.btnComments.setOnClickListener { MyApplication.showComments(recording) }

            // Share button
            holder.btnShare.setOnClickListener { MyApplication.showShare(recording.id) }

            // More button
            holder.btnMore.setOnClickListener {
                val optionsMenu = MurgeOptionsMenu(context, recording)
                optionsMenu.show(context.supportFragmentManager, "")
            }

            holder.btnFavorite.setVisibility(View.VISIBLE)

            val relatedRecordingIds = recording.relatedRecordingIds
            val recordings = ObjectCache.getRecordings(relatedRecordingIds)

            // Example: no stored entry and recording.position 3 gives startIndex 2, which is shown
            // only when there are at least 3 related recordings.
            val startIndex = if (positions!!.containsKey(position)) positions!![position]!! else recording.position - 1
            if (recordings.size > 0 && startIndex < recordings.size) {
                holder.participantsView.setVisibility(View.VISIBLE)
                holder.participantsView.setItemsAndIndex(recordings, startIndex, isOpen)
                // A null recording at startIndex passes id 0, which hides the favourite button.
                updateShareButton(holder.btnFavorite, recordings[startIndex]?.id ?: 0L)
            } else {
                holder.participantsView.setVisibility(View.GONE)
            }
            if (recording.caption != null && !TextUtils.isEmpty(recording.caption)) {
                TagHighlighter.highlightTags(holder.txtCaption, recording.caption, 2)
            } else {
                holder.txtCaption.setText("")
            }
            HorizontalVideoPagerAdapter.setupViewPager(holder.mViewPager, context, currentUser, recording, startIndex, object : HorizontalVideoPagerAdapter.Listener {

                // adapterPosition is read when the callback fires rather than captured at bind
                // time, because rows may have moved since; NO_POSITION means the holder is no
                // longer attached to a row.
                override fun onSelected(horizontalPosition: Int) {
                    val currentPosition = holder.adapterPosition
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        openItemAt(currentPosition, horizontalPosition)
                    }
                }

                // When the pager reports no pages, the whole row is removed from the dataset and
                // the removal is announced so later rows shift up.
                override fun onEmpty() {
                    val currentPosition = holder.adapterPosition
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        mDataset.removeAt(currentPosition)
                        notifyItemRemoved(currentPosition)
                    }
                }
            })
            // A row bound again without being recycled drops its earlier page listener first.
            holder.mViewPager.clearOnPageChangedListeners()
            holder.mViewPager.addOnPageChangedListener(object : RecyclerViewPager.OnPageChangedListener {
                override fun OnPageChanged(oldPosition: Int, newPosition: Int) {

                    // The returned object supplies both the comment count and the
                    // related-recording index for the page now in view.
                    val index = if (oldPosition < newPosition) {
                        holder.participantsView.animateForward()
                    } else{
                        holder.participantsView.animateBackward()
                    }


                    if (index.commentsCount != 0) {
                        holder.txtCommentsBadge.setText(index.commentsCount.toString())
                        holder.txtCommentsBadge.setVisibility(View.VISIBLE)
                    } else {
                        holder.txtCommentsBadge.setVisibility(View.GONE)
                    }

                    val activeRecording = recordings[index.index]
                    if (activeRecording != null) {
                        // Comment button
                        holder.btnComments.setOnClickListener { MyApplication.showComments(activeRecording) }
                        if (activeRecording.caption != null && !TextUtils.isEmpty(activeRecording.caption)) {
                            TagHighlighter.highlightTags(holder.txtCaption, activeRecording.caption, 2)
                        } else {
                            holder.txtCaption.setText("")
                        }
                        // More button
                        holder.btnMore.setOnClickListener {
                            val optionsMenu = MurgeOptionsMenu(context, activeRecording)
                            optionsMenu.show(context.supportFragmentManager, "")
                        }
                    }

                    // Share button
                    holder.btnShare.setOnClickListener { MyApplication.showShare(recording.id) }

                    updateShareButton(holder.btnFavorite, recordings[newPosition]?.id ?: 0L)
                }
            })
        }
    }

    /**
     * Sets the favourite toggle for one video: ids of 0 or less hide the button but keep its
     * space, and otherwise the icon reflects the current favourite state.
     */
    protected fun updateShareButton(button: ImageButton, videoId: Long) {
        if (videoId <= 0) {
            button.setVisibility(View.INVISIBLE)
            return
        }

        button.setVisibility(View.VISIBLE)

        // Fav/unfav button
        button.setImageDrawable(context.getDrawable(if (UserManager.isFavourite(videoId)) R.drawable.ic_favs_black_active else R.drawable.ic_fav_dark))
        button.setOnClickListener {
            // Favourite state is checked again at tap time, so the tap removes a favourite that
            // already exists and adds one otherwise.
            val favObservable = if (UserManager.isFavourite(videoId))
                RecordingManager.removeFavouriteRecording(videoId)
            else
                RecordingManager.addToFavourites(videoId)

            val disposableObserver = object : DisposableObserver<Boolean>() {
                override fun onNext(aBoolean: Boolean) {
                    // The icon and analytics event follow the state read again after the call, not
                    // the Boolean passed to onNext.
                    context.runOnUiThread {
                        val isFav = UserManager.isFavourite(videoId)
                        button.setImageDrawable(context.getDrawable(if (isFav) R.drawable.ic_favs_black_active else R.drawable.ic_fav_dark))
                        Analytics.sendScreenActionEvent(if (isFav) "Favorite" else "Unfavorite", "Recording", videoId)
                    }
                }

                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()
                }

                override fun onComplete() {

                }
            }
            favObservable.subscribe(disposableObserver)
            // Runs right after subscribing, so every row rebinds before the favourite call has
            // reported back; onNext updates the icon again once it does.
            notifyDataSetChanged()
        }
    }

    /**
     * Remembers the row so that a following updatePosition knows which entry of positions to set
     * and which row to redraw.
     */
    private fun openItemAt(position: Int, offset: Int) {
        val i = getItemAt(position)
        val recording = ObjectCache.getRecording(i)
        activeRow = position
        context.showMurge(recording.id, offset, MyApplication.getRecordingStillUrl(recording.user, recording.id),
                true, false, false)
    }

    /**
     * The pager is cleared before the base class handles recycling, so a reused holder starts with
     * no pages from its previous row.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is ChainRecordingViewHolder) {
            HorizontalVideoPagerAdapter.clearViewPager(holder.mViewPager)
        }
        super.onViewRecycled(holder)
    }

    /**
     * Builds a new 1dp paint in the line colour for every divider request, whatever the position.
     */
    override fun dividerPaint(position: Int, parent: RecyclerView): Paint? {
        val paint = Paint()
        paint.color = ContextCompat.getColor(context, R.color.lineColor)
        paint.strokeWidth = UiUtil.dpToPx(1).toFloat()
        return paint
    }

    /**
     * Expected after openItemAt; stores the page index for the last opened row and rebinds only
     * that row, whose bind then reads it as startIndex.
     */
    fun updatePosition(newPosition: Int) {
        if (activeRow >= 0) {
            positions!![activeRow] = newPosition
            notifyItemChanged(activeRow)
        }
    }

    /**
     * Drops the current user and the position map.
     */
    override fun destroy() {
        currentUser = null
        positions = null
    }

    fun refresh() {
        notifyDataSetChanged()
    }
}
