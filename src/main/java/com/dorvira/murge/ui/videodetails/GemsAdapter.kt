/*
 * Binds a list of GemVO items into GemViewHolder rows. Each row gets a title built from the
 * optional user name and gem name, a circular avatar, and a horizontal nested list of the gem's
 * recordings. The showUserName flag switches user-facing behaviour together: it controls the
 * avatar's visibility, the title prefix and whether clicks open user details.
 */
package com.dorvira.murge.ui.videodetails

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvira.mark2ui.BaseActivity
import com.dorvira.mark2ui.ImageLoader
import com.dorvira.mark2ui.MyApplication
import com.dorvira.model.data.vo.GemVO
import com.dorvira.murge.ui.feed.GemOptionsMenu

class GemsAdapter(var gems: List<GemVO>, var context: BaseActivity, var showUserName: Boolean = false) : RecyclerView.Adapter<GemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GemViewHolder {
        return GemViewHolder(parent)
    }

    override fun onBindViewHolder(holder: GemViewHolder, position: Int) {
        val gem = gems[position]
        // Title is "<user name> - <gem name>", either part may be missing
        var title = if (showUserName && gem.userVO != null) gem.userVO.name else ""
        if (gem.name != null && gem.name.isNotEmpty()) {
            if (title.isNotBlank()) {
                title += " - "
            }
            title += gem.name
        }
        holder.title.text = title
        ImageLoader.into(holder.userThumb)
            .circle()
            .load(MyApplication.getUserAvatarUrl(gem.user))
        // A new nested adapter and layout manager are created on every bind, so a recycled holder
        // never keeps the previous gem's recordings. Tapping item n opens this gem at index n.
        val adapter: GemItemAdapter = object : GemItemAdapter(gem.recordings) {
            override fun gemItemSelected(position: Int) {
                MyApplication.showGem(gem, position)
            }
        }
        holder.list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        holder.list.adapter = adapter
        // Listeners are reassigned on each bind, which replaces ones that captured an earlier gem.
        // They do nothing while showUserName is false.
        holder.title.setOnClickListener {
            if (showUserName) {
                MyApplication.showUserDetails(gem.userVO, null)
            }
        }

        holder.userThumb.setOnClickListener {
            if (showUserName) {
                MyApplication.showUserDetails(gem.userVO, null)
            }
        }
        holder.userThumb.visibility = if (showUserName) View.VISIBLE else View.GONE
        holder.btnMore.setOnClickListener {
            // The options sheet is shown on the activity's fragment manager with an empty tag.
            val sampleSheetFragment = GemOptionsMenu(context, gem, !showUserName)
            sampleSheetFragment.show(context.supportFragmentManager, "")
        }
    }

    override fun getItemCount(): Int {
        return gems.size
    }

}
