// Stands in for the view properties that the kotlin-android-extensions compiler plugin
// (kotlinx.android.synthetic) generated for layout activity_recording_details. Each one looks its
// view up by id in the fragment's view, so it may only be read while that view exists.
package kotlinx.android.synthetic.main.activity_recording_details

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.dorvira.murge.R
import com.dorvira.murge.view.MurgeAnimatedProgress

val Fragment.pager: ViewPager get() = requireView().findViewById(R.id.pager)
val Fragment.murge_progress: MurgeAnimatedProgress get() = requireView().findViewById(R.id.murge_progress)
val Fragment.video_user_name: TextView get() = requireView().findViewById(R.id.video_user_name)
val Fragment.video_time_stamp: TextView get() = requireView().findViewById(R.id.video_time_stamp)
val Fragment.video_position: TextView get() = requireView().findViewById(R.id.video_position)
val Fragment.video_count: TextView get() = requireView().findViewById(R.id.video_count)
val Fragment.thumb: ImageView get() = requireView().findViewById(R.id.thumb)
val Fragment.btnFollow: View get() = requireView().findViewById(R.id.btnFollow)
val Fragment.btnShare: View get() = requireView().findViewById(R.id.btnShare)
val Fragment.murge_button: View get() = requireView().findViewById(R.id.murge_button)
val Fragment.close: ImageView get() = requireView().findViewById(R.id.close)
val Fragment.txtCommentsBadge: TextView get() = requireView().findViewById(R.id.txtCommentsBadge)
val Fragment.btnFavorite: ImageView get() = requireView().findViewById(R.id.btnFavorite)
val Fragment.btnComments: View get() = requireView().findViewById(R.id.btnComments)
val Fragment.btnGem: View get() = requireView().findViewById(R.id.btnGem)
val Fragment.main_container: ViewGroup get() = requireView().findViewById(R.id.main_container)
val Fragment.bottomSheet: View get() = requireView().findViewById(R.id.bottomSheet)
val Fragment.bottomSheetBackground: View get() = requireView().findViewById(R.id.bottomSheetBackground)
