/*
 * Lists discovery sections behind one synthetic "For You" entry, which uses the logged-in user's
 * avatar, and highlights one entry as selected. A tap reports the choice to subclasses through
 * onAdapterCategorySelected and then moves the highlight to the tapped entry.
 */
package com.dorvira.murge.ui.discover

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dorvira.mark2ui.BaseActivity
import com.dorvira.mark2ui.ImageLoader
import com.dorvira.mark2ui.MyApplication
import com.dorvira.model.data.managers.UserManager
import com.dorvira.model.data.vo.SectionVO

abstract class DiscoverCategoriesAdapter(private val context: BaseActivity,
                                         private val sectionsList: List<SectionVO>) : RecyclerView.Adapter<DiscoverSectionViewHolder>() {
    /**
     * Starts at 0, so the For You entry is highlighted until the user picks another entry.
     */
    private var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoverSectionViewHolder {
        return DiscoverSectionViewHolder(parent)
    }

    /**
     * Adapter positions are shifted by one: with three sections there are four items, and position
     * 2 shows sectionsList[1].
     */
    override fun onBindViewHolder(holder: DiscoverSectionViewHolder, position: Int) {
        val vo: SectionVO
        if (position == 0) {
            vo = SectionVO()
            vo.name = "For You"
            val vo1 = UserManager.loggedInUser()
            ImageLoader.into(holder.mThumb)
                    .load(MyApplication.getUserAvatarUrl(vo1.id, vo1.avatarUpdatedAt))
        } else {
            vo = sectionsList[position - 1]
            ImageLoader.into(holder.mThumb)
                    .load(vo.banner)
        }
        holder.mTitle.text = vo.name
        // INVISIBLE rather than GONE keeps each row's layout the same whether or not it is
        // highlighted.
        holder.mHighlight.setVisibility(if (selectedPosition == position) View.VISIBLE else View.INVISIBLE)


        holder.itemView.setOnClickListener { v ->
            onAdapterCategorySelected(position, vo.id, vo.name)
            selectedPosition = position
            // A full refresh rebinds every row, which clears the old highlight and shows the new
            // one.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return sectionsList.size + 1
    }

    abstract fun onAdapterCategorySelected(position: Int, categoryId: Long, categoryName: String)
}
