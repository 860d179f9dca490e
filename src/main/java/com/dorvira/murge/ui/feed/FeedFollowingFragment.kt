/*
 * Shows the following feed in a RecyclerView backed by FeedFollowingModel, with swipe-to-refresh,
 * a direct-message badge and a button that opens messages. onViewCreated wires the refresh and
 * divider, then calls refreshList to attach a FeedAdapter whose loadMore and hasMore defer to the
 * model. Between onResume and onPause the fragment is registered on the engine's event bus, so
 * feed, recording and message events only reach it while resumed, and each handler updates the
 * adapter or badge. The adapter lives until onDestroy, which destroys it and clears the field.
 */
package com.dorvira.murge.ui.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.ButterKnife
import butterknife.OnClick

import com.dorvira.android.DorviRaEngine
import com.dorvira.mark2ui.BaseFragment
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.BadLoginException
import com.dorvira.model.data.managers.UserManager
import com.dorvira.model.io.Analytics
import com.dorvira.murge.R
import com.dorvira.murge.model.FeedFollowingModel
import com.dorvira.murge.model.MessagesModel
import com.dorvira.murge.ui.MainActivity
import com.dorvira.murge.ui.videodetails.MurgeDetailsFragmentNew
import com.dorvira.murge.view.HorizontalDividerItemDecoration
import com.squareup.otto.Subscribe

class FeedFollowingFragment : BaseFragment(), MurgeDetailsFragmentNew.DetailsListener {
    private var adapter: FeedAdapter? = null
    private var busEventListener: Any? = null

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_feed_following, container, false)
        Analytics.sendScreenViewEvent("FeedFollowing")
        // Binding here is what connects the @OnClick handler below to dm_button in this view.
        unbinder = ButterKnife.bind(this, rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // reset runs before fetchMore so the fetch starts from the model's cleared state, and the
        // spinner keeps turning until feedUpdated handles a FeedUpdatedEvent.
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.setOnRefreshListener {
                Toast.makeText(activity!!, getString(R.string.refreshing), Toast.LENGTH_SHORT).show()
                FeedFollowingModel.reset()
                FeedFollowingModel.fetchMore()
            }

        this.view!!.findViewById<RecyclerView>(R.id.listView)!!.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(context)
                    .paintProvider(adapter).marginResId(R.dimen.recycler_view_following_feed_margin,
                    R.dimen.recycler_view_following_feed_margin).build())

        refreshList()
    }

    @OnClick(R.id.dm_button)
    fun onDMClicked() {
        (baseActivity as MainActivity).showMessages(0)
    }

    @Subscribe
    fun messagesUpdated(event: MessagesModel.MessagesUpdatedEvent) {
        updateNewMessageCounter()
    }

    private fun updateNewMessageCounter() {
        // Any count above zero shows the badge, and zero hides it with GONE so it takes no space.
        view!!.findViewById<View>(R.id.dm_badge).visibility = if (MessagesModel.newMessageCount() > 0) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        Analytics.sendScreenViewEvent("FeedFollowing")
        updateNewMessageCounter()
        // This pairs with unregister in onPause, so the @Subscribe handlers get no events while
        // the fragment is paused.
        DorviRaEngine.engine().eventBus().register(this)
        if (null != adapter) {
            adapter!!.refresh()
        }
    }

    override fun onPause() {
        super.onPause()
        DorviRaEngine.engine().eventBus().unregister(this)
    }

    private fun refreshList() {
        try {
            val me = UserManager.loggedInUser()
            // The adapter is built only once per fragment instance; onDestroy nulls it so a new
            // instance builds a fresh one. Each new view of the list gets it.
            if (null == adapter) {
                // The anonymous subclass sends paging to the model: loadMore asks it for the next
                // fetch, and hasMore reports its flag. The click listener opens the main activity.
                adapter = object: FeedAdapter(FeedFollowingModel.feedItems, baseActivity,
                        me, getString(R.string.no_items_follow_feed_title), getString(R.string.no_items_follow_feed_text),
                        R.drawable.no_items_discover, getString(R.string.find_people_to_follow),
                    View.OnClickListener {
                        MyApplication.showMainActivity()
                    }) {
                    override fun loadMore() {
                        FeedFollowingModel.fetchMore()
                    }

                    override fun hasMore(): Boolean {
                        return FeedFollowingModel.hasMore
                    }
                }
            }
            // A fresh layout manager is made on each call because one LayoutManager cannot be
            // attached to more than one RecyclerView.
            val layoutManager = LinearLayoutManager(activity)
            view!!.findViewById<RecyclerView>(R.id.listView)!!.layoutManager = layoutManager
            view!!.findViewById<RecyclerView>(R.id.listView)!!.adapter = adapter
        } catch (badLogin: BadLoginException) {
            badLogin.printStackTrace()
        }
    }

    @Subscribe
    fun feedUpdated(event: FeedFollowingModel.FeedUpdatedEvent) {
        // Bus events may arrive off the main thread, so the adapter and view work is posted to the
        // UI thread.
        activity!!.runOnUiThread {
            if (null != adapter) {
                // With no error the whole list is redrawn, and otherwise the adapter gets the
                // error instead; in both cases the spinner is stopped below.
                if (UiUtil.isNull(event.error)) {
                    adapter?.notifyDataSetChanged()
                } else {
                    adapter?.setError(event.error)
                }
            }
            val swipeLayout: SwipeRefreshLayout? = view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            if (null != swipeLayout) {
                swipeLayout.isRefreshing = false
            }
        }
    }

    @Subscribe
    fun feedRecordingUpdated(event: FeedFollowingModel.FeedRecordingUpdatedEvent) {
        activity!!.runOnUiThread {
            if (null != adapter) {
                // Only the event's id is passed on, rather than redrawing the whole list.
                adapter?.recordingUpdated(event.id)
            }
        }
    }

    /**
     * Called through DetailsListener with the details screen's current position, and ignored while
     * there is no adapter.
     */
    override fun onActivePositionChanged(position: Int) {
        if (null != adapter) {
            adapter!!.updatePosition(position)
        }
    }

    override fun onDetailsClosed() {
        // The screen view is reported again because this screen is visible once more after the
        // details close.
        Analytics.sendScreenViewEvent( "FeedFollowing")
        adapter!!.notifyDataSetChanged()
    }

    override fun onDestroy() {
        if (null != adapter) {
            // destroy runs before the field is cleared, so the adapter is released before the next
            // refreshList would build a new one.
            adapter!!.destroy()
        }
        adapter = null
        super.onDestroy()
    }
}
