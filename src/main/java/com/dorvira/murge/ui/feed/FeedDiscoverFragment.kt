/*
 * Runs the Discover screen: it hosts a search child fragment above two lists, a horizontal strip
 * of categories and a vertical list that shows either featured videos or the videos of one
 * category. Data comes from a FeedDiscoverViewModel scoped to the activity. Picking a category
 * scrolls the strip and calls loadSection, which either puts the featured adapter back (id 0) or
 * asks the model to load that section. The currentCategoryVideos observer then installs a new
 * adapter. Lifecycle callbacks send screen-view events, cancel DiscoverVideoPlayer on pause and
 * drop adapter references on destroy.
 */
package com.dorvira.murge.ui.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.dorvira.mark2ui.BaseFragment
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.model.data.vo.SectionVO
import com.dorvira.model.io.Analytics
import com.dorvira.murge.R
import com.dorvira.murge.ui.discover.DiscoverCategoriesAdapter
import com.dorvira.murge.ui.discover.DiscoverFeaturedAdapter
import com.dorvira.murge.ui.discover.DiscoverSectionVideosAdapter
import com.dorvira.murge.ui.discover.DiscoverVideoPlayer
import com.dorvira.murge.ui.search.SearchFragment
import com.dorvira.murge.ui.videodetails.MurgeDetailsFragmentNew
import io.reactivex.functions.Consumer

class FeedDiscoverFragment : BaseFragment(), MurgeDetailsFragmentNew.DetailsListener {

    private var searchFragment: SearchFragment? = null

    private var categoriesAdapter: DiscoverCategoriesAdapter? = null
    private var featuredVideosAdapter: DiscoverFeaturedAdapter? = null
    private var sectionVideosAdapter: DiscoverSectionVideosAdapter? = null

    /**
     * Playback is allowed only while the base activity reports no details screen open.
     */
    fun canPlay(): Boolean {
        return !baseActivity.detailsOpen()
    }

    override fun onActivePositionChanged(position: Int) {
        // not implemented
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val id = R.layout.fragment_feed_discover
        val root = inflater.inflate(id, container, false)
        Analytics.sendScreenViewEvent("FeedDiscover")
        unbinder = ButterKnife.bind(this, root)
        // A new SearchFragment is made on every view creation, and replace swaps out any earlier
        // one in search_container.
        searchFragment = SearchFragment.newInstance(null, false)
        // Uses the child fragment manager, so the search fragment is placed in
        // search_container each time this view is created.
        childFragmentManager.beginTransaction().replace(
            R.id.search_container, searchFragment!!
        ).commit()
        return root
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so other fragments of the same activity get this same model;
        // activity!! throws if the fragment is detached.
        val model = ViewModelProviders.of(activity!!).get(
            FeedDiscoverViewModel::class.java
        )
        // Resets the playing position to (0, 0) each time the view is created.
        model.playingDiscoverPosition = Pair(0, 0)
        val llm = LinearLayoutManager(activity)
        val mList = requireView().findViewById<RecyclerView>(R.id.listView)!!
        mList.layoutManager = llm

        // The featured adapter must exist before loadSection(0L), which attaches it to listView.
        featuredVideosAdapter = DiscoverFeaturedAdapter(this)
        loadSection(0L)

        // Pushes each paged list of recording ids into the featured adapter; the empty error
        // consumer means failures are ignored.
        ObservableHelper
            .call(model.recordingIdList, this)
            .subscribe(
                Consumer { objects: PagedList<Long> -> featuredVideosAdapter?.submitList(objects) },
                Consumer { throwable: Throwable? -> }
            )

        val clist = requireView().findViewById<RecyclerView>(R.id.categoriesList)!!
        clist.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // Fills the strip at once with the current value (null becomes an empty list), and the
        // observer below handles later changes.
        updateCategories(model.categoriesList.value)

        model.categoriesList.observe(viewLifecycleOwner, Observer {categories ->
            updateCategories(categories)
        })

        // Each emission builds a new adapter that replaces whatever listView showed, the featured
        // adapter included; a null list throws at videoList!!.
        model.currentCategoryVideos.observe(viewLifecycleOwner, Observer {videoList ->
            val rv = requireView().findViewById<RecyclerView>(R.id.listView)!!
            val adapter = DiscoverSectionVideosAdapter(this, videoList!!)
            rv.adapter = adapter
        })
    }

    /**
     * Id 0 shows featured videos at once; any other id only starts a load, and the list changes
     * when currentCategoryVideos emits.
     */
    fun loadSection(sectionId: Long) {
        if (sectionId == 0L) {
            val rv = requireView().findViewById<RecyclerView>(R.id.listView)!!
            rv.adapter = featuredVideosAdapter
        } else {
            val model = ViewModelProviders.of(activity!!).get(
                FeedDiscoverViewModel::class.java
            )
            model.loadSectionVideos(sectionId)
        }
    }

    private fun updateCategories(categories: List<SectionVO>?) {
        // The adapter is rebuilt on every category emission; selection is handled by this
        // anonymous subclass.
        categoriesAdapter = object : DiscoverCategoriesAdapter(MyApplication.getActivity(), categories ?: ArrayList<SectionVO>()) {
            override fun onAdapterCategorySelected(position: Int, categoryId: Long, categoryName: String) {
                Analytics.sendScreenActionEvent("View Playlist")
                // SNAP_TO_START scrolls the chosen category to the left edge of the strip.
                val smoothScroller = object : LinearSmoothScroller(activity) {
                    override fun getHorizontalSnapPreference(): Int {
                        return SNAP_TO_START
                    }
                }
                smoothScroller.targetPosition = position
                val rv = requireView().findViewById<RecyclerView>(R.id.categoriesList)
                rv.layoutManager?.startSmoothScroll(smoothScroller)
                // For example, a category with id 0 switches the list back to featured videos.
                loadSection(categoryId)
            }
        }
        val lv = requireView().findViewById<RecyclerView>(R.id.categoriesList)
        lv.adapter = categoriesAdapter
    }

    override fun onPause() {
        super.onPause()
        searchFragment?.onPause()
        // Discover video playback stops whenever this fragment pauses.
        DiscoverVideoPlayer.cancel()
    }

    override fun onDestroy() {
        // The featured adapter is destroyed before listView's adapter is detached and the
        // references are cleared.
        featuredVideosAdapter?.destroy()
        view?.findViewById<RecyclerView>(R.id.listView)?.adapter = null
        searchFragment = null
        categoriesAdapter = null
        featuredVideosAdapter = null
        sectionVideosAdapter = null
        super.onDestroy()
    }

    override fun onDetailsClosed() {
        Analytics.sendScreenViewEvent("FeedDiscover")
    }

    override fun onResume() {
        super.onResume()
        Analytics.sendScreenViewEvent("FeedDiscover")
    }

    override fun onBackPressed(): Boolean {
        // Back first collapses an expanded search and consumes the event; only when search is
        // already collapsed does it fall through to the base class.
        if (!searchFragment!!.isCollapsed) {
            searchFragment!!.isCollapsed = true
            return true
        }
        return super.onBackPressed()
    }
}
