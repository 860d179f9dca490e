/*
 * Builds a context menu of actions for one gem and holds shared helpers for sharing and saving
 * gems. The constructor adds buttons to a ContextMenu and `show` then displays it; building the
 * object alone shows nothing. Deleting goes through a confirmation dialog, then
 * `RecordingManager.deleteGem`, then a posted `GemRemovedEvent`. The companion helpers stand
 * alone: one opens a share chooser with a gem link. The other downloads the gem's video into the
 * public Movies folder on an IO thread and opens `ExportMurgeActivity` if that fails.
 */
package com.dorvira.murge.ui.feed

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager

import com.dorvira.android.DorviRaEngine
import com.dorvira.mark2ui.BaseActivity
import com.dorvira.mark2ui.EventsBase
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.managers.RecordingManager
import com.dorvira.model.data.managers.UserManager
import com.dorvira.model.data.vo.GemVO
import com.dorvira.model.io.Analytics
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeDialog
import com.dorvira.murge.ui.export.ExportMurgeActivity
import com.dorvira.murge.view.ContextMenu

import io.reactivex.CompletableObserver
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException

import okio.buffer
import okio.sink

/**
 * The button set depends on the gem and the flag at construction time, so changing the gem
 * afterwards does not alter the menu.
 */
class GemOptionsMenu constructor(
    context: BaseActivity,
    gem: GemVO,
    showViewMurgeButton: Boolean = true
) {
    /**
     * Filled only in `init`; every button handler dismisses this menu after acting.
     */
    private val menu = ContextMenu()

    init {

        // The flag defaults to true, so callers must pass false to hide this button.
        if (showViewMurgeButton) {
            val watch = context.getString(R.string.show_full_murge)
            menu.addButton(watch, ContextCompat.getColor(context, R.color.default_color), object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Opens the first recording, so this button needs a gem with at least one
                    // recording.
                    context.showRecordingDetails(gem.recordings[0])
                    menu.dismiss()
                }
            })
        }

        // Delete is offered only when the gem's user is the logged-in user.
        if (UserManager.isLoggedInUser(gem.user)) {
            //Delete Menu
            val delete = context.getString(R.string.delete_gem)
            menu.addButton(delete, ContextCompat.getColor(context, R.color.default_color), object : View.OnClickListener {
                override fun onClick(v: View) {
                    val dialog = MurgeDialog(context, context.getString(R.string.delete_gem), context.getString(R.string.delete_gem_text))
                    dialog.addButton(context.getString(R.string.delete_gem), ResourcesCompat.getColor(context.resources, R.color.accent, null), object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The id is captured so the removal event names the gem that was
                            // deleted.
                            val id = gem.id

                            RecordingManager.deleteGem(id).subscribe(object : CompletableObserver {
                                override fun onSubscribe(d: Disposable) {

                                }

                                override fun onComplete() {
                                    // Other screens learn of the removal through this posted event
                                    // rather than a direct callback.
                                    UiUtil.postEvent(EventsBase.GemRemovedEvent(id))
                                }

                                override fun onError(e: Throwable) {
                                    e.printStackTrace()
                                    // The failure text includes the exception message shown to the
                                    // user.
                                    UiUtil.showInfo("Could not delete gem: " + e.message)
                                }
                            })
                        }
                    })

                    dialog.addButton(context.getString(android.R.string.cancel), null)
                    dialog.isCancelable = true
                    dialog.setCanceledOnTouchOutside(true)
                    dialog.show()
                    // The menu closes as soon as the dialog opens, so only the dialog's buttons
                    // remain.
                    menu.dismiss()
                }
            })
        }

    }


    fun show(fragmentManager: FragmentManager, tag: String) {
        menu.show(fragmentManager, tag)
    }

    companion object {

        /**
         * Builds the link from the engine's share URL plus "/gems/" and the id. For example, id 42
         * yields a link ending in "/gems/42".
         */
        @JvmStatic fun doShareLink(context: BaseActivity, itemId: Long, handle: String?) {

            Analytics.sendScreenActionEvent("Share", "Type", "Gem Link")
            val shareUrl = Uri.parse(DorviRaEngine.engine().dorviRaShareUrl() + "/gems/" + itemId)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"


            // A null or empty handle picks the plain subject and title strings; otherwise the "_x"
            // strings are formatted with the handle.
            val shareSubject = if (handle != null && !handle.isEmpty()) context.getString(R.string.gem_link_subject_x, handle) else context.getString(R.string.gem_link_subject)
            val title = if (handle != null && !handle.isEmpty()) context.getString(R.string.gem_link_title_x, handle) else context.getString(R.string.gem_link_title)
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_gem_x_text, shareUrl.toString()))

            // The chooser lets the user pick the app, and `title` is its heading.
            val r = Intent.createChooser(shareIntent, title)

            context.startActivity(r)

        }

        private const val DORVIRA_S3_PREFIX = "https://gems-staging.example/gems/"

        /**
         * Tries the server copy first and falls back to the export screen with `recordingIds` on
         * any error.
         */
        @JvmStatic fun doSaveGem(context: BaseActivity, gemId: Long, recordingIds: List<Long>) {
            // For gemId 42 this is the prefix followed by "42.mp4".
            val fileName = DORVIRA_S3_PREFIX + gemId + ".mp4"
            DorviRaEngine.retroFitManager().downloadFile(fileName)
                    .flatMap { response ->
                        Observable.create(ObservableOnSubscribe<File> { emitter ->
                            try {
                                val file: File
                                // The substring keeps the leading slash, giving "/42.mp4", which
                                // File resolves as a child of the Movies folder.
                                val path = fileName.substring(fileName.lastIndexOf('/'))
                                val parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                                file = File(parent, path)
                                // Creates the Movies folder if it is missing before the sink opens
                                // the file.
                                parent.mkdirs()
                                val sink = file.sink().buffer()

                                // The finally block closes the sink even when the write throws;
                                // that IOException then reaches the catch and becomes `onError`.
                                try {
                                    sink.writeAll(response.body()!!.source())
                                } finally {
                                    sink.close()
                                }
                                // The file is emitted only after the sink is fully written and
                                // closed.
                                emitter.onNext(file)
                                emitter.onComplete()

                                // Let the media scanner index the saved video
                                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                // The media scanner broadcast makes the saved video visible to
                                // gallery apps.
                                intent.data = Uri.fromFile(file)
                                context.sendBroadcast(intent)
                                UiUtil.showInfo(R.string.video_saved)

                            } catch (e: IOException) {
                                e.printStackTrace()
                                emitter.onError(e)
                            }
                        })
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DisposableObserver<File>() {
                        override fun onNext(file: File) {
                            Log.d("downloadFile", "File downloaded to " + file.absolutePath)

                            UiUtil.showInfo("File downloaded to " + file.absolutePath)
                            Analytics.sendScreenActionEvent("Save", "Type", "Gem", "Message", "Downloaded")

                        }

                        override fun onError(e: Throwable) {
                            e.printStackTrace()
                            // The fallback is reached both when the download fails and when
                            // writing the file fails.
                            Analytics.sendScreenActionEvent("Save", "Type", "Gem", "Message", "Not in server")
                            Log.d("downloadFile", "Error " + e.message)
                            val intent = Intent(context, ExportMurgeActivity::class.java)
                            // Copied into an ArrayList because the extra needs a serializable
                            // list; the export screen reads it under "selected_ids".
                            intent.putExtra("selected_ids", ArrayList(recordingIds))
                            context.startActivity(intent)
                        }

                        override fun onComplete() {
                            Log.d("downloadFile", "onCompleted")
                        }
                    })
        }
    }
}
