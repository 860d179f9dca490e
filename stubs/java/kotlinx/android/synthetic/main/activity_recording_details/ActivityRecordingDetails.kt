// Stands in for the view properties that the kotlin-android-extensions compiler plugin
// (kotlinx.android.synthetic) generated for layout activity_recording_details. Each one looks its
// view up by id in the fragment's view; like the plugin's, it is null when that view is gone.
package kotlinx.android.synthetic.main.activity_recording_details

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.dorvira.murge.R
import com.dorvira.murge.view.MurgeAnimatedProgress

val Fragment.pager: ViewPager get() = find(R.id.pager)
val Fragment.murge_progress: MurgeAnimatedProgress get() = find(R.id.murge_progress)
val Fragment.video_user_name: TextView get() = find(R.id.video_user_name)
val Fragment.video_time_stamp: TextView get() = find(R.id.video_time_stamp)
val Fragment.video_position: TextView get() = find(R.id.video_position)
val Fragment.video_count: TextView get() = find(R.id.video_count)
val Fragment.thumb: ImageView get() = find(R.id.thumb)
val Fragment.btnFollow: View get() = find(R.id.btnFollow)
val Fragment.btnShare: View get() = find(R.id.btnShare)
val Fragment.murge_button: View get() = find(R.id.murge_button)
val Fragment.close: ImageView get() = find(R.id.close)
val Fragment.txtCommentsBadge: TextView get() = find(R.id.txtCommentsBadge)
val Fragment.btnFavorite: ImageView get() = find(R.id.btnFavorite)
val Fragment.btnComments: View get() = find(R.id.btnComments)
val Fragment.btnGem: View get() = find(R.id.btnGem)
val Fragment.main_container: ViewGroup get() = find(R.id.main_container)
val Fragment.bottomSheet: View get() = find(R.id.bottomSheet)
val Fragment.bottomSheetBackground: View get() = find(R.id.bottomSheetBackground)

// An unchecked cast, as the plugin's platform-typed lookups: no null check is made here.
@Suppress("UNCHECKED_CAST")
private fun <T : View?> Fragment.find(id: Int): T = view?.findViewById<View>(id) as T
