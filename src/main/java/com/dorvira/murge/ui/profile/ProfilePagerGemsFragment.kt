/*
 * Shows one page of a user's profile: the gems belonging to that user. newInstance puts the UserVO
 * into the fragment's arguments, and onCreateView reads it back. Each onResume calls resetList,
 * which sets a fresh layout manager and subscribes to RecordingManager.getUserGems through
 * ObservableHelper. Each emitted list is wrapped in a new GemsAdapter, which replaces the list's
 * adapter. onDestroy drops the adapter and the user.
 */
package com.dorvira.murge.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.dorvira.mark2ui.BaseFragment
import com.dorvira.mark2ui.Constants
import com.dorvira.mark2ui.ObservableHelper
import com.dorvira.model.data.managers.RecordingManager
import com.dorvira.model.data.managers.UserManager
import com.dorvira.model.data.vo.GemVO
import com.dorvira.model.data.vo.UserVO
import com.dorvira.murge.R
import com.dorvira.murge.ui.videodetails.GemsAdapter
import io.reactivex.observers.DisposableObserver

class ProfilePagerGemsFragment : BaseFragment() {

    @BindView(R.id.videos_list)
    lateinit var list: RecyclerView

    private var adapter: GemsAdapter? = null
    private var listLoaded: Boolean = false

    private var user: UserVO? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.profile_pager_fragment, container, false)
        ButterKnife.bind(this, view)
        // Requires arguments holding a UserVO under Constants.ITEM_DATA, as newInstance sets them.
        // Without them, the !! or the cast throws.
        user = arguments!!.getSerializable(Constants.ITEM_DATA) as UserVO
        return view
    }

    /**
     * Reloads the gems on every resume, so the page shows current data after the user comes back
     * to it.
     */
    override fun onResume() {
        super.onResume()
        resetList()
    }

    override fun onDestroy() {
        adapter = null
        user = null
        super.onDestroy()
    }

    private fun resetList() {
        UserManager.isLoggedInUser(user!!.id)
        listLoaded = false

        // Replaced on each reset together with the adapter, so the list starts from a new layout
        // state.
        list.layoutManager = LinearLayoutManager(activity)
        ObservableHelper.call(RecordingManager.getUserGems(user!!.id), this)
                .subscribe(object : DisposableObserver<List<GemVO>>() {

                    // Nothing is done on error, so the list keeps whichever adapter it had before,
                    // or none.
                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }

                    // Each emission builds a new adapter from the whole list rather than adding
                    // items to the existing one.
                    override fun onNext(gems: List<GemVO>) {
                        adapter = GemsAdapter(gems, baseActivity)
                        list.adapter = adapter
                    }

                })
    }

    companion object {

        /**
         * Stores the user as a Serializable under Constants.ITEM_DATA, which is the key
         * onCreateView reads.
         */
        fun newInstance(user: UserVO): ProfilePagerGemsFragment {
            val fragment = ProfilePagerGemsFragment()
            val args = Bundle()
            args.putSerializable(Constants.ITEM_DATA, user)
            fragment.arguments = args
            return fragment
        }
    }
}
