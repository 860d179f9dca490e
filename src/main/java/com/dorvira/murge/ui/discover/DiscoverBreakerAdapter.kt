/*
 * Binds a list of featured users into rows showing an avatar and a name, and opens a user's
 * details with a shared-element transition when a row is tapped. Each row is a
 * DiscoverBreakerUserViewHolder. This adapter fills its mThumb and mName views and also passes
 * them to the transition as the shared views.
 */
package com.dorvira.murge.ui.discover

import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView

import com.dorvira.mark2ui.BaseActivity
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.vo.UserVO
import com.dorvira.murge.R

class DiscoverBreakerAdapter(private val context: BaseActivity,
                             private val featuredPeople: List<UserVO>) : RecyclerView.Adapter<DiscoverBreakerUserViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): DiscoverBreakerUserViewHolder {
        return DiscoverBreakerUserViewHolder(parent)
    }

    override fun onBindViewHolder(holder: DiscoverBreakerUserViewHolder, position: Int) {
        val user = featuredPeople[position]
        UiUtil.loadAvatarIfExists(holder.mThumb,
                MyApplication.getUserAvatarUrl(user.id, user.avatarUpdatedAt),
                R.drawable.default_avatar)
        holder.mName.text = user.name

        // The transition pairs mThumb and mName with named transition strings so the details
        // screen can animate matching views. The listener captures the user from this bind, and
        // each bind sets a new listener, so a recycled holder opens the right user.
        holder.itemView.setOnClickListener { _ ->
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    context,
                    Pair.create<View, String>(holder.mThumb, context.getString(R.string.transition_user_avatar)),
                    Pair.create<View, String>(holder.mName, context.getString(R.string.transition_user_name)))
            MyApplication.showUserDetails(user, options.toBundle())
        }
    }

    override fun getItemCount(): Int {
        return featuredPeople.size
    }
}
