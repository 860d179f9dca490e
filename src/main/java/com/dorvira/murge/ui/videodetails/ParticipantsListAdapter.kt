/*
 * Shows a list of users as rows, each with an avatar, a name, a follow button and a tap target
 * that opens that user's details. The adapter reads straight from the users list it was given, so
 * the list's size and contents drive every row. Rows are recycled, so each bind sets every
 * listener and visibility it touches. Following goes through UserManager.followUser, and its
 * observer reports the result to the user.
 */
package com.dorvira.murge.ui.videodetails

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import com.dorvira.android.DorviRaEngine
import com.dorvira.mark2ui.EventsBase
import com.dorvira.mark2ui.ImageLoader
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.managers.UserManager
import com.dorvira.model.data.vo.UserVO
import com.dorvira.murge.R
import io.reactivex.observers.DisposableObserver

/**
 * The list is kept by reference in a public var, so edits or a replacement need a matching notify
 * call before RecyclerView redraws.
 */
class ParticipantsListAdapter(var users: ArrayList<UserVO>) : RecyclerView.Adapter<ParticipantViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        return ParticipantViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
        val vo: UserVO = users[position]

        // An empty row clears its image and text and detaches both click handlers, so a recycled
        // holder keeps no earlier user's actions.
        if (vo == null) {
            ImageLoader.into(holder.mUserThumb).circle().load("")
            holder.mUserName.text = ""
            holder.mFollowButton.visibility = View.INVISIBLE
            holder.mFollowButton.setOnClickListener(null)
            holder.itemView.setOnClickListener(null)
            return
        }

        UiUtil.loadAvatarIfExists(holder.mUserThumb, MyApplication.getUserAvatarUrl(vo.id), R.drawable.default_avatar)
        holder.mUserName.text = vo.name
        holder.mFollowButton.visibility = if (UserManager.follows(vo.id)) View.INVISIBLE else View.VISIBLE
        holder.mFollowButton.setOnClickListener {
            // Hiding the button before the request stops a second tap from sending another follow;
            // onError shows it again.
            holder.mFollowButton.visibility = View.INVISIBLE
            UserManager.followUser(vo)
                .subscribe(object : DisposableObserver<UserVO>() {
                    override fun onNext(user: UserVO) {
                        UiUtil.showInfo(R.string.now_following_x, user.name)
                        DorviRaEngine.engine().eventBus().post(EventsBase.UserInfoUpdated())
                    }

                    override fun onError(e: Throwable) {
                        UiUtil.showInfo(R.string.error_following)
                        // The visibility change is posted to the UI thread, because followUser's
                        // stream decides which thread runs this callback.
                        MyApplication.getActivity().runOnUiThread {
                            holder.mFollowButton.visibility = View.VISIBLE
                        }
                    }

                    override fun onComplete() {}
                })
        }

        // The name and avatar views are paired with their transitionName for the shared-element
        // animation, so the details screen needs views with the same names.
        holder.itemView.setOnClickListener {
            // Construct a Bundle for transition animations
            val activity = MyApplication.getActivity() as Activity
            val optionsCompat: ActivityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity,  // Now we provide a list of Pair items which contain the view we are transitioning
                // from, and the name of the view it is transitioning to
                Pair.create(holder.mUserName as View, holder.mUserName.transitionName),
                Pair.create(holder.mUserThumb as View, holder.mUserThumb.transitionName)
            )

            // Show the user's details, providing the activity options as a bundle
            MyApplication.showUserDetails(vo, optionsCompat.toBundle())
        }
    }

    override fun getItemCount(): Int {
        return users.size
    }
}
