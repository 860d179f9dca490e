/*
 * Runs a search panel with one text field, one result list and four tabs: users, hashtags,
 * locations and murges. After each text change, and whenever the field gains focus, doSearch
 * restarts a delayed analytics event and rebuilds the list for the current tab. Each load method
 * expands the panel, marks its tab and installs a new paging adapter whose loadMore asks the
 * matching manager for results, using the query read when that adapter was built. isCollapsed
 * switches between a compact bar with an invite button and the expanded tab bar, list, background
 * and shadow. The editor and focus listeners are attached in onResume and removed in onPause, and
 * the arguments from newInstance set the starting query and whether the panel starts collapsed.
 */
package com.dorvira.murge.ui.search

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife
import butterknife.OnClick

import com.dorvira.mark2ui.BaseFragment
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.BadLoginException
import com.dorvira.model.data.managers.HashtagManager
import com.dorvira.model.data.managers.LocationManager
import com.dorvira.model.data.managers.RecordingManager
import com.dorvira.model.data.managers.SearchManager
import com.dorvira.model.data.managers.UserManager
import com.dorvira.model.data.vo.HashtagVO
import com.dorvira.model.data.vo.LocationSearchVO
import com.dorvira.model.data.vo.MurgeVO
import com.dorvira.model.data.vo.RecordingVO
import com.dorvira.model.data.vo.UserVO
import com.dorvira.model.io.Analytics
import com.dorvira.murge.R
import com.dorvira.murge.model.FeedDiscoverModel
import com.dorvira.murge.ui.MurgeFonts
import com.dorvira.murge.ui.discover.DiscoverVideoPlayer
import com.dorvira.murge.ui.profile.MurgeListAdapter
import com.dorvira.murge.ui.profile.UserListAdapter
import com.dorvira.murge.ui.search.SearchFragment.Companion.Tab.HASHTAGS
import com.dorvira.murge.ui.search.SearchFragment.Companion.Tab.LOCATION
import com.dorvira.murge.ui.search.SearchFragment.Companion.Tab.MURGES
import com.dorvira.murge.ui.search.SearchFragment.Companion.Tab.USERS
import com.dorvira.murge.view.MurgeTabButton

import io.reactivex.observers.DisposableObserver

/**
 * Build instances with newInstance, because onViewCreated reads arguments with !! and throws when
 * they are absent.
 */
class SearchFragment : BaseFragment() {


    /**
     * Handler that schedules and cancels postSearchEventRunnable.
     */
    internal var h = Handler()
    /**
     * The initializer writes the backing field without running the setter, so no view is touched
     * at construction. Every later assignment calls requireView and throws if no view exists. It
     * leaves exactly one of the four tab buttons selected.
     */
    private var selectedTab = MURGES
        set(value) {
            field = value
            val view = requireView()
            view.findViewById<MurgeTabButton>(R.id.button_users).setSelected(value == USERS)
            view.findViewById<MurgeTabButton>(R.id.button_hashtags).setSelected(value == HASHTAGS)
            view.findViewById<MurgeTabButton>(R.id.button_locations).setSelected(value == LOCATION)
            view.findViewById<MurgeTabButton>(R.id.button_murges).setSelected(value == MURGES)
        }
    /**
     * The same Runnable instance must be passed to postDelayed and removeCallbacks, because
     * removeCallbacks only cancels that exact object.
     */
    private val postSearchEventRunnable = Runnable { postSearchEvent() }

    /**
     * No flag is stored: the getter reads collapsed from tab_bar being GONE, so the views
     * themselves are the only state.
     */
    var isCollapsed: Boolean
        get() = requireView().findViewById<LinearLayout>(R.id.tab_bar).visibility == View.GONE
        set(collapsed) {
            val view = requireView()
            if (collapsed) {
                // Clearing the text first fires the text watcher, once it is attached, which runs
                // doSearch and expands the panel. The GONE assignments below come afterwards, so
                // the collapsed state wins.
                view.findViewById<EditText>(R.id.search_edit).setText("")
                // The focus listener makes shadow visible on any focus change, so shadow is hidden
                // later in this branch, after clearFocus.
                view.findViewById<EditText>(R.id.search_edit).clearFocus()
                UiUtil.hideKeyboard(view.findViewById<View>(R.id.search_edit))
                view.findViewById<LinearLayout>(R.id.tab_bar).visibility = View.GONE
                view.findViewById<View>(R.id.list).visibility = View.GONE
                view.findViewById<View>(R.id.background).visibility = View.GONE
                view.findViewById<View>(R.id.cancel_button).visibility = View.GONE
                view.findViewById<View>(R.id.invite_friends_button).visibility = View.VISIBLE
                view.findViewById<View>(R.id.shadow).visibility = View.GONE
            } else {
                view.findViewById<LinearLayout>(R.id.tab_bar).visibility = View.VISIBLE
                view.findViewById<View>(R.id.list).visibility = View.VISIBLE
                view.findViewById<View>(R.id.background).visibility = View.VISIBLE
                view.findViewById<View>(R.id.cancel_button).visibility = View.VISIBLE
                view.findViewById<View>(R.id.invite_friends_button).visibility = View.GONE
                view.findViewById<View>(R.id.shadow).visibility = View.VISIBLE
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false) as View
        unbinder = ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MurgeFonts.setStyle(requireView().findViewById<EditText>(R.id.search_edit), MurgeFonts.Style.REGULAR)
        MurgeFonts.setStyle(requireView().findViewById<TextView>(R.id.cancel_button), MurgeFonts.Style.SEMIBOLD)
        // getString reads back the value that newInstance stored with putSerializable. A null
        // value means no starting query.
        val containsQuery = this.arguments!!.getString(QUERY_PARAM)
        if (containsQuery != null) {
            requireView().findViewById<EditText>(R.id.search_edit).clearFocus()
            // The text watcher is not attached yet, so this setText does not search; doSearch is
            // called once on the next line instead.
            requireView().findViewById<EditText>(R.id.search_edit).setText(containsQuery)
            doSearch()
        }
        // If expanded is false, this collapse also empties any query that was just placed in the
        // field.
        if (!this.arguments!!.getBoolean(EXPANDED_PARAM)) {
            isCollapsed = true
        }
        // The watcher is attached last so that the setup steps above do not start extra searches.
        requireView().findViewById<EditText>(R.id.search_edit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                doSearch()
            }
        })
    }

    // Delays the analytics search event until typing pauses.
    private fun resetTimer() {
        // Removing before posting leaves at most one pending event. For example, keystrokes at 0
        // s, 1 s and 2 s send a single event at about 5 s.
        h.removeCallbacks(postSearchEventRunnable)
        h.postDelayed(postSearchEventRunnable, 3000L)
    }

    /**
     * Sends the work to the load method of the current tab; any tab other than USERS, HASHTAGS or
     * LOCATION loads murges.
     */
    private fun doSearch() {
        resetTimer()
        if (selectedTab == USERS) {
            loadUsers()
        } else if (selectedTab == HASHTAGS) {
            loadHashtags()
        } else if (selectedTab == LOCATION) {
            loadLocations()
        } else {
            loadMurges()
        }
    }

    /**
     * The tab handlers load directly and do not restart the analytics timer. Each one reads the
     * query that is already in the field.
     */
    @OnClick(R.id.button_murges)
    fun onMurgesTabClick() {
        loadMurges()
    }

    @OnClick(R.id.button_hashtags)
    fun onHashtagsTabClick() {
        loadHashtags()
    }

    @OnClick(R.id.button_users)
    fun onUsersTabClick() {
        loadUsers()
    }

    @OnClick(R.id.button_locations)
    fun onLocationsTabClick() {
        loadLocations()
    }

    private fun loadUsers() {
        isCollapsed = false
        requireView().findViewById<LinearLayout>(R.id.tab_bar).visibility = View.VISIBLE
        selectedTab = USERS
        // Stays null when UserManager throws BadLoginException, and the adapter then receives null
        // as the logged-in user.
        var loggedInUser: UserVO? = null
        try {
            loggedInUser = UserManager.loggedInUser()
        } catch (e: BadLoginException) {
            e.printStackTrace()
        }

        // Removes every '@' and trims characters up to and including space. For example, " @@ann "
        // becomes "ann".
        val query = requireView().findViewById<EditText>(R.id.search_edit).text.toString().replace("@", "").trim { it <= ' ' }


        val layoutManager = LinearLayoutManager(activity)

        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
        // A new adapter replaces the old one on each call. query is captured in this closure, so
        // later typing only takes effect through the next load.
        requireView().findViewById<RecyclerView>(R.id.list).adapter = object : UserListAdapter(null, getString(R.string.no_user_results), loggedInUser) {
            override fun loadMore(page: Int) {

                // An empty query shows FeedDiscoverModel.featuredPeople for every page requested
                // instead of calling SearchManager.
                if (query.isEmpty()) {
                    addItems(FeedDiscoverModel.featuredPeople)
                } else {
                    ObservableHelper.call(SearchManager.searchUsers(query, page), this@SearchFragment)
                            .subscribe(object : DisposableObserver<List<UserVO>>() {
                                override fun onNext(users: List<UserVO>) {
                                    addItems(users)
                                }

                                override fun onError(e: Throwable) {
                                    setError()
                                }

                                override fun onComplete() {

                                }
                            })
                }
            }
        }
    }

    private fun loadMurges() {
        isCollapsed = false
        requireView().findViewById<LinearLayout>(R.id.tab_bar).visibility = View.VISIBLE
        selectedTab = MURGES
        // Unlike the user tab, the query is passed as typed, with no stripping or trimming.
        val query = requireView().findViewById<EditText>(R.id.search_edit).text.toString()
        val emptyText = getString(R.string.no_murge_results)
        val context = activity
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
        // Paging calls RecordingManager.fetchMurgesByTopic with the page number the adapter gives
        // to loadMore; a failure puts the adapter into its error state.
        requireView().findViewById<RecyclerView>(R.id.list).adapter = object : MurgeListAdapter(emptyText) {
            override fun loadMore(page: Int) {
                ObservableHelper.call(RecordingManager.fetchMurgesByTopic(query, page), this@SearchFragment)
                        .subscribe(object : DisposableObserver<List<MurgeVO>>() {
                            override fun onNext(recordings: List<MurgeVO>) {
                                addItems(recordings)
                            }

                            override fun onError(e: Throwable) {
                                setError()
                            }

                            override fun onComplete() {

                            }
                        })
            }


            // Selecting a murge fetches page 0 of its recordings and opens the first one. An empty
            // list or an error leaves the screen as it is.
            override fun onItemSelected(itemData: MurgeVO) {
                // Unlike the list queries, this call does not pass the fragment to
                // ObservableHelper.call.
                ObservableHelper.call(RecordingManager.loadMore(itemData.id, 0))
                        .subscribe(object : DisposableObserver<List<RecordingVO>>() {

                            override fun onNext(recordingVOS: List<RecordingVO>) {
                                if (!recordingVOS.isEmpty()) {
                                    val recording = recordingVOS[0]
                                    baseActivity.showMurge(recording.id, 0, MyApplication.getRecordingStillUrl(recording.user, recording.id), false, true, false)
                                }
                            }

                            override fun onError(e: Throwable) {

                            }

                            override fun onComplete() {

                            }
                        })
            }
        }
    }

    private fun loadHashtags() {
        isCollapsed = false
        requireView().findViewById<LinearLayout>(R.id.tab_bar).visibility = View.VISIBLE
        val query = requireView().findViewById<EditText>(R.id.search_edit).text.toString()
        selectedTab = HASHTAGS
        val emptyText = getString(R.string.no_hashtag_results)
        val context = activity
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
        // Starts from an empty list and fills it page by page from HashtagManager.fetchTags, with
        // the query passed as typed.
        requireView().findViewById<RecyclerView>(R.id.list).adapter = object : SearchHashtagsAdapter(ArrayList(), emptyText) {
            override fun loadMore(page: Int) {
                ObservableHelper.call(HashtagManager.fetchTags(query, page), this@SearchFragment)
                        .subscribe(object : DisposableObserver<List<HashtagVO>>() {
                            override fun onNext(hashtags: List<HashtagVO>) {
                                addItems(hashtags)
                            }

                            override fun onError(e: Throwable) {
                                setError()
                            }

                            override fun onComplete() {

                            }
                        })
            }

            // The tapped tag string is passed straight to MyApplication.showVideosByHashtag.
            override fun onItemSelected(tag: String) {
                MyApplication.showVideosByHashtag(tag)
            }
        }
    }

    private fun loadLocations() {
        isCollapsed = false
        requireView().findViewById<LinearLayout>(R.id.tab_bar).visibility = View.VISIBLE
        val query = requireView().findViewById<EditText>(R.id.search_edit).text.toString()
        selectedTab = LOCATION
        val emptyText = getString(R.string.no_location_results)
        val context = activity
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
        // Same paging pattern as hashtags, here using LocationManager.fetchLocations and
        // pageIndex.
        requireView().findViewById<RecyclerView>(R.id.list).adapter = object : SearchLocationsAdapter(ArrayList(), emptyText) {
            override fun loadMore(pageIndex: Int) {
                ObservableHelper.call(LocationManager.fetchLocations(query, pageIndex), this@SearchFragment)
                        .subscribe(object : DisposableObserver<List<LocationSearchVO>>() {
                            override fun onNext(locations: List<LocationSearchVO>) {
                                addItems(locations)
                            }

                            override fun onError(e: Throwable) {
                                setError()
                            }

                            override fun onComplete() {

                            }
                        })
            }

            override fun onItemSelected(item: LocationSearchVO) {
                // Opens the videos of a location by both its id and its name.
                MyApplication.showVideosByLocation(item.id, item.name)
            }
        }
    }

    /**
     * Hides the keyboard and detaches the two listeners attached in onResume, so they exist only
     * while the fragment is resumed.
     */
    override fun onPause() {
        UiUtil.hideKeyboard(requireView().findViewById(R.id.search_edit))
        super.onPause()
        requireView().findViewById<EditText>(R.id.search_edit).setOnEditorActionListener(null)
        requireView().findViewById<EditText>(R.id.search_edit).onFocusChangeListener = null
    }

    override fun onDestroyView() {
        // Cancels any pending analytics event, because postSearchEvent calls requireView, which
        // throws once the view is destroyed.
        h.removeCallbacks(postSearchEventRunnable)
        super.onDestroyView()
    }

    @OnClick(R.id.cancel_button)
    fun onCancelClick() {
        // Collapsing also clears the query and hides the keyboard through the isCollapsed setter.
        isCollapsed = true
    }

    @OnClick(R.id.invite_friends_button)
    fun onInviteFriendsClick() {
        MyApplication.showImportContacts()
    }

    override fun onResume() {
        super.onResume()
        // The search key only hides the keyboard and returns true to consume the action, since
        // results already update as the user types. Other actions return false and fall through to
        // default handling.
        requireView().findViewById<EditText>(R.id.search_edit).setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                UiUtil.hideKeyboard(requireView().findViewById<View>(R.id.search_edit))
                true
            } else {
                false
            }
        })
        // On gaining focus, ADJUST_NOTHING stops the soft keyboard from resizing or panning the
        // window. The handler also shows cancel, hides invite, runs a search that expands the
        // panel and cancels DiscoverVideoPlayer.
        requireView().findViewById<EditText>(R.id.search_edit).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                requireView().findViewById<View>(R.id.cancel_button).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.invite_friends_button).visibility = View.GONE
                doSearch()
                DiscoverVideoPlayer.cancel()
            }
            // Runs on both gaining and losing focus, so shadow becomes visible either way.
            requireView().findViewById<View>(R.id.shadow).visibility = View.VISIBLE
        }
    }

    private fun postSearchEvent() {
        if (requireView().findViewById<EditText>(R.id.search_edit) != null) {
            val query = requireView().findViewById<EditText>(R.id.search_edit).text.toString()
            // Queries that UiUtil.isNull rejects send no event.
            if (!UiUtil.isNull(query)) {
                Analytics.sendScreenActionEvent("Search", "Query",
                        query,
                        "Type",
                        when {
                            selectedTab == LOCATION -> "Locations"
                            selectedTab == HASHTAGS -> "Hashtags"
                            else -> "Users"
                        })
            }
        }
    }

    companion object {
        /**
         * Bundle keys shared by newInstance, which writes them, and onViewCreated, which reads
         * them.
         */
        const val QUERY_PARAM = "com.dorvira.murge.query"
        const val EXPANDED_PARAM = "com.dorvira.murge.expanded"


        /**
         * A null query opens with no starting search. expanded set to false makes onViewCreated
         * collapse the panel.
         */
        fun newInstance(query: String?, expanded: Boolean): SearchFragment {
            val fragment = SearchFragment()
            val args = Bundle()
            args.putSerializable(QUERY_PARAM, query)
            args.putBoolean(EXPANDED_PARAM, expanded)
            fragment.arguments = args
            return fragment
        }

        /**
         * Tabs are only compared by equality, so their declaration order does not affect any
         * behavior.
         */
        enum class Tab {USERS, HASHTAGS, LOCATION, MURGES}
    }
}
