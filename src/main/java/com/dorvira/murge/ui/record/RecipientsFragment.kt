/*
 * Lets the user pick recipients, either from a list of frequent, recent and followed people or
 * from live search results, and passes the chosen user ids to a listener when the finish button is
 * clicked. Two adapters share one RecyclerView: the frequent adapter is shown while the search box
 * is empty, and the search adapter is shown once there is text. Every text change or press of the
 * search key runs the search again. Selecting or unselecting a user in either adapter is copied
 * into the other. The label row and the final id array both read the search adapter's selection.
 * Whenever the selected-people container is laid out, its horizontal scroll view is moved to the
 * container's right edge.
 */
package com.dorvira.murge.ui.record

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import butterknife.OnClick
import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.model.data.managers.SearchManager
import com.dorvira.model.data.managers.UserManager
import com.dorvira.model.data.vo.UserVO
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeFonts
import com.dorvira.murge.view.MurgeUserLabel
import io.reactivex.observers.DisposableObserver

class RecipientsFragment : ShoutoutsFragmentBase() {

    /**
     * Shown while the search box is empty and filled from fetchFrequent. Null until onViewCreated
     * assigns it.
     */
    private var adapter: FrequentPeopleAdapter? = null
    /**
     * Shown while there is search text. Its selectedUsers list is the one this fragment treats as
     * the chosen recipients. Null until onViewCreated assigns it.
     */
    private var searchAdapter: SearchPeopleAdapter? = null
    /**
     * Gets the chosen ids on finish. It is cleared in onDestroyView, so a fragment whose view is
     * gone reports nothing.
     */
    private var listener: RecipientsFragment.Listener? = null
    /**
     * Kept in a field so onDestroyView can detach this same instance from the selected-people
     * container.
     */
    private var scrollLayoutChangeListener: View.OnLayoutChangeListener? = null
    /**
     * Copies the ids of selectedUsers into a new array in the same order. For example, users with
     * ids 7 and 12 give [7, 12]. The array is empty when nothing is selected or when searchAdapter
     * does not exist yet.
     */
    private val selectedUserIds: LongArray
        get() {
            val vos = selectedUsers
            val arr = LongArray(vos.size)
            for (i in vos.indices) {
                arr[i] = vos[i].id
            }
            return arr
        }

    /**
     * Returns an empty list before onViewCreated has created searchAdapter.
     */
    private val selectedUsers: List<UserVO>
        get() = if (searchAdapter == null) ArrayList() else searchAdapter!!.selectedUsers

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_recipients, container, false)
        // Binding connects the @OnClick finish handler below to this inflated layout, and the
        // returned unbinder is stored.
        unbinder = ButterKnife.bind(this, layout)

        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val searchButton = requireView().findViewById<EditText>(R.id.search_edit)
        MurgeFonts.setStyle(searchButton, MurgeFonts.Style.LIGHT)
        val loadingText = requireView().findViewById<TextView>(R.id.loading_text)
        MurgeFonts.setStyle(loadingText, MurgeFonts.Style.LIGHT_ITALIC)

        //list
        val linearLayoutManager = LinearLayoutManager(requireContext())
        val list = requireView().findViewById<RecyclerView>(R.id.search_list)
        list.layoutManager = linearLayoutManager

        val searchEdit = requireView().findViewById<EditText>(R.id.search_edit)
        // Every edit, down to each typed or deleted character, runs doSearch. Clearing the box
        // therefore switches the list back to the frequent adapter.
        searchEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                doSearch()
            }
        })

        val searchEdit1 = requireView().findViewById<EditText>(R.id.search_edit)
        // The keyboard's search action hides the soft keyboard and searches again. Any other
        // action returns false, so its default handling still happens.
        searchEdit1.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    val searchEdit = requireView().findViewById<EditText>(R.id.search_edit)
                    imm.hideSoftInputFromWindow(searchEdit.windowToken, 0)
                    doSearch()
                    return true
                }
                return false
            }
        })

        // Its callbacks copy each selection change into the frequent adapter and then rebuild the
        // label row, so the two adapters keep the same selection.
        searchAdapter = object : SearchPeopleAdapter(baseActivity, ArrayList()) {
            override fun onSelected(user: UserVO) {
                adapter!!.selectUser(user)
                updateSelectedRecipients()
            }

            override fun onUnselected(user: UserVO) {
                adapter!!.unselectUser(user)
                updateSelectedRecipients()
            }

            override fun onNoItemsButtonClicked() {

            }
        }

        // Runs only after searchAdapter exists, because updateSelectedRecipients dereferences it.
        // It clears the container and adds one label for each user already selected.
        updateSelectedRecipients()

        // The mirror of the search adapter: picks made in the frequent list are copied into
        // searchAdapter. This is needed because the label row and the finish ids read only
        // searchAdapter.
        adapter = object : FrequentPeopleAdapter(baseActivity, ArrayList(), null,
                getString(R.string.not_following_anyone),
                R.drawable.icon_profile, getString(R.string.find_people)) {
            override fun onSelected(user: UserVO) {
                searchAdapter!!.selectUser(user)
                updateSelectedRecipients()
            }

            override fun onUnselected(user: UserVO) {
                searchAdapter!!.unselectUser(user)
                updateSelectedRecipients()
            }
        }

        // The emitted map may hold "frequents", "recents" and "friends" lists. A missing key or an
        // empty list is skipped, so that group in the adapter keeps whatever it already had.
        ObservableHelper.call<HashMap<String, List<UserVO>>>(UserManager.fetchFrequent(), this)
                .subscribe(object : DisposableObserver<HashMap<String, List<UserVO>>>() {
                    override fun onNext(o: HashMap<String, List<UserVO>>) {
                        if (o.containsKey("frequents")) {
                            val frequents = o["frequents"]
                            if (frequents!!.isNotEmpty()) {
                                adapter!!.setFrequent(frequents)
                            }
                        }

                        if (o.containsKey("recents")) {
                            val recents = o["recents"]
                            if (recents!!.isNotEmpty()) {
                                adapter!!.setRecent(recents)
                            }
                        }

                        if (o.containsKey("friends")) {
                            val friends = o["friends"]
                            if (friends!!.isNotEmpty()) {
                                adapter!!.addFriends(friends)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                })

        // The first run happens with empty text, which puts the frequent adapter on the list and
        // hides the loading text.
        doSearch()

        // After a layout it scrolls the strip to the container's right edge. Labels are appended
        // in order by updateSelectedRecipients, so the rightmost label ends up in view.
        scrollLayoutChangeListener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                val scrollView = requireView().findViewById<HorizontalScrollView>(R.id.selected_people_scroll_view)
                scrollView.removeOnLayoutChangeListener(this)

                val scrollView1 = requireView().findViewById<HorizontalScrollView>(R.id.selected_people_scroll_view)
                val scrollLayout = requireView().findViewById<LinearLayout>(R.id.selected_people_container)
                scrollView1.scrollTo(scrollLayout.right, 0)
            }
        }

        val scrollLayout = requireView().findViewById<LinearLayout>(R.id.selected_people_container)
        // Registered on the container rather than on the scroll view, so it fires when added or
        // removed labels change the container's bounds.
        scrollLayout.addOnLayoutChangeListener(scrollLayoutChangeListener)
    }

    @OnClick(R.id.finish_button)
    public fun onFinishClick() {
        if (listener != null) {
            listener!!.onComplete(selectedUserIds)
        }
    }

    /**
     * Only a listener set before the finish click receives the ids, and onDestroyView clears it
     * again.
     */
    fun setListener(listener: RecipientsFragment.Listener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        listener = null

        // Detaches the scroll listener so the container stops calling into this fragment once its
        // view is torn down.
        if (requireView().findViewById<LinearLayout>(R.id.selected_people_container) != null && scrollLayoutChangeListener != null) {
            val scrollLayout = requireView().findViewById<LinearLayout>(R.id.selected_people_container)
            scrollLayout.removeOnLayoutChangeListener(scrollLayoutChangeListener)
        }

        // super is called last because the steps above still reach the view through requireView.
        super.onDestroyView()
    }

    /**
     * Rebuilds the whole label row from searchAdapter's selection each time instead of adding or
     * removing a single label, so the labels follow that list's order. Both the view and
     * searchAdapter must exist before this is called.
     */
    private fun updateSelectedRecipients() {
        val scrollLayout = requireView().findViewById<LinearLayout>(R.id.selected_people_container)
        scrollLayout.removeAllViews()
        for (userVO in searchAdapter!!.selectedUsers) {
            // The label's click handler is empty, so labels are display only. Unselecting happens
            // only in the adapters.
            val user = object : MurgeUserLabel(requireContext()) {
                override fun onClick() {

                }
            }
            user.setText(userVO.name)
            val scrollLayout1 = requireView().findViewById<LinearLayout>(R.id.selected_people_container)
            scrollLayout1.addView(user)
        }
    }

    /**
     * Chooses what to show from the current text. Empty text shows the frequent adapter and hides
     * the loading text. Any other text shows the search adapter, shows the searching message, and
     * calls SearchManager.searchUsers with the text and 1.
     */
    private fun doSearch() {
        val loadingText = requireView().findViewById<TextView>(R.id.loading_text)
        loadingText.text = getString(R.string.searching)
        val searchEdit = requireView().findViewById<EditText>(R.id.search_edit)
        val searchString = searchEdit.text.toString()
        if (searchString.isEmpty()) {
            val loadingText1 = requireView().findViewById<TextView>(R.id.loading_text)
            loadingText1.visibility = View.GONE
            val list = requireView().findViewById<RecyclerView>(R.id.search_list)
            list.adapter = adapter
        } else {
            val loadingText2 = requireView().findViewById<TextView>(R.id.loading_text)
            loadingText2.visibility = View.VISIBLE
            val list1 = requireView().findViewById<RecyclerView>(R.id.search_list)
            list1.adapter = searchAdapter
            ObservableHelper.call<MutableList<UserVO>>(SearchManager.searchUsers(searchString, 1), this)
                    .subscribe(object : DisposableObserver<MutableList<UserVO>>() {
                        override fun onNext(users: MutableList<UserVO>) {
                            // A reply is dropped if the box text changed after this search
                            // started. For example, typing "an" and then "ann" makes a late reply
                            // for "an" be ignored, so older results cannot overwrite newer ones.
                            if (requireView().findViewById<EditText>(R.id.search_edit).text.toString() != searchString) {
                                return
                            }
                            var i = 0

                            // drop the logged-in user from the results
                            while (i < users.size) {
                                if (UserManager.isLoggedInUser(users[i].id)) {
                                    users.removeAt(i--)
                                }
                                ++i
                            }

                            // With no matches the loading text stays visible and shows the
                            // no-results message with the query. Otherwise it is hidden.
                            if (users.isEmpty()) {
                                val loadingText = requireView().findViewById<TextView>(R.id.loading_text)
                                loadingText.text = getString(R.string.no_results_for_x, searchString)
                            } else {
                                val loadingText2 = requireView().findViewById<TextView>(R.id.loading_text)
                                loadingText2.visibility = View.GONE
                            }

                            // Items are set in both cases, including an empty list.
                            searchAdapter!!.setItems(users)
                        }

                        // An error leaves the loading text visible with the error message, and
                        // setItems is not called.
                        override fun onError(e: Throwable) {
                            val loadingText = requireView().findViewById<TextView>(R.id.loading_text)
                            loadingText.setText(R.string.error_search)
                        }

                        override fun onComplete() {

                        }
                    })
        }
    }

    interface Listener {
        fun onComplete(selectedUsersIds: LongArray)
    }

    companion object {

        /**
         * No arguments are stored, so the listener has to be supplied through setListener after
         * the fragment is created.
         */
        fun newInstance(): RecipientsFragment {
            return RecipientsFragment()
        }
    }
}
