/*
 * Builds a context menu of actions for one recording in a feed, and offers static helpers that
 * open the save screen or a share chooser. The constructor picks which buttons to add based on
 * three things: whether the item has murge data, whether the logged-in user owns it, and its
 * access and subscription state. A caller then displays the menu with show. Each button handler
 * dismisses the menu and calls a RecordingManager completable; successful subscription calls
 * update the shared murgeVO flag. Delete goes through a confirmation dialog and posts a removal
 * event once the delete completes. The companion functions build intents and do not use any menu
 * instance.
 */
package com.dorvira.murge.ui.feed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager
import com.dorvira.android.DorviRaEngine
import com.dorvira.mark2ui.BaseActivity
import com.dorvira.mark2ui.Constants
import com.dorvira.mark2ui.EventsBase
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.managers.RecordingManager
import com.dorvira.model.data.managers.UserManager
import com.dorvira.model.data.vo.RecordingVO
import com.dorvira.model.io.Analytics
import com.dorvira.murge.R
import com.dorvira.murge.ui.MurgeDialog
import com.dorvira.murge.ui.export.SaveVideoActivity
import com.dorvira.murge.view.ContextMenu
import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable

/**
 * Options Menu with Murge specific options.
 */
class MurgeOptionsMenu(
    context: BaseActivity,
    itemData: RecordingVO?,
) {

    /**
     * Buttons are added only during construction; when the item lacks murge data the menu gets no
     * buttons at all.
     */
    private val menu: ContextMenu = ContextMenu()

    /**
     * Non-owners get Report and owners get Delete, so exactly one of the two is added. A
     * subscription toggle is added only for "world" access. For example, another user's world
     * murge yields Report plus one of Subscribe or Unsubscribe.
     */
    init {
        // Options need the murge data
        if (itemData?.murgeVO == null) {
            // Reached when itemData itself is null or when its murgeVO is null; the user sees an
            // info message instead of options.
            UiUtil.showInfo(R.string.show_options_error)
        } else {
            if (!UserManager.isLoggedInUser(itemData.user)) {
                val title = context.getString(R.string.report_murge)
                menu.addButton(title, ContextCompat.getColor(context, R.color.default_color),
                    View.OnClickListener {
                        // The report call takes only the recording id, and the menu closes without
                        // waiting for any result.
                        MyApplication.reportRecording(itemData.id)
                        menu.dismiss()
                    })
            }

            // An exact string match; any other access value skips both subscription buttons.
            if (itemData.murgeVO.access == "world") {
                // The label is fixed from the flag's value at construction time, so only one of
                // Subscribe or Unsubscribe ever appears in a given menu.
                if (itemData.murgeVO.subscribed) {
                    val title = context.getString(R.string.murge_unsubscribe)
                    menu.addButton(title, ContextCompat.getColor(context, R.color.default_color),
                        View.OnClickListener {
                            // The menu is dismissed right after subscribing, without waiting for
                            // completion. The flag is changed only in onComplete, so an error
                            // leaves it as it was.
                            RecordingManager.setSubscribed(itemData.murgeVO.id, false).subscribe(object:
                                CompletableObserver {
                                override fun onSubscribe(d: Disposable) {
                                }
                                override fun onComplete() {
                                    // Writes to the RecordingVO passed in, so a menu built later
                                    // from the same object offers Subscribe instead.
                                    itemData.murgeVO.subscribed = false
                                }
                                override fun onError(e: Throwable) {
                                }
                            })
                            menu.dismiss()
                        })
                } else {
                    val title = context.getString(R.string.murge_subscribe)
                    menu.addButton(title, ContextCompat.getColor(context, R.color.default_color),
                        View.OnClickListener {
                            // Mirrors the unsubscribe branch with true; the local flag is set only
                            // on success.
                            RecordingManager.setSubscribed(itemData.murgeVO.id, true)
                                .subscribe(object : CompletableObserver {
                                    override fun onSubscribe(d: Disposable) {
                                    }
                                    override fun onComplete() {
                                        itemData.murgeVO.subscribed = true
                                    }
                                    override fun onError(e: Throwable) {
                                    }
                                })
                            menu.dismiss()
                        })
                }
            }

            // Delete
            if (UserManager.isLoggedInUser(itemData.user)) {
                val title = context.getString(R.string.delete_video)
                menu.addButton(title, ContextCompat.getColor(context, R.color.default_color),
                    View.OnClickListener {
                        // The menu closes first, so only the confirmation dialog stays on screen.
                        menu.dismiss()

                        // Confirm
                        val dialog = MurgeDialog(context,
                            context.getString(R.string.delete_murge_title),
                            context.getString(R.string.delete_murge_text))
                        dialog.addButton(context.getString(R.string.delete_video),
                            ResourcesCompat.getColor(context.resources, R.color.accent, null),
                            View.OnClickListener {
                                // The id is captured when the user confirms, and the same value is
                                // used for analytics, the delete call and the removal event.
                                val videoId = itemData.id

                                // Analytics
                                Analytics.sendScreenActionEvent("Delete Recording", "Recording", videoId)

                                // Delete
                                RecordingManager.delete(videoId).subscribe(object: CompletableObserver{
                                    override fun onSubscribe(d: Disposable) {
                                    }
                                    // The item is removed from the UI only after the delete
                                    // succeeds; on error nothing is posted and the item stays.
                                    override fun onComplete() {
                                        // Remove from UI
                                        UiUtil.postEvent(EventsBase.VideoRemovedEvent(videoId))
                                    }
                                    override fun onError(e: Throwable) {
                                    }
                                })
                            })
                        // A null listener gives a plain Cancel button with no action of its own.
                        dialog.addButton(context.getString(android.R.string.cancel), null)
                        // Back press and outside touches both dismiss the dialog without deleting.
                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        dialog.show()
                    })
            }
        }
    }


    //-- Methods

    fun show(fragmentManager: FragmentManager, s: String) {
        // The string is passed on as the tag for the fragment transaction.
        menu.show(fragmentManager, s)
    }


    //-- Statics

    companion object {

        /** Launch Save Video Activity */
        @JvmStatic
        fun doSaveVideo(context: Activity, itemId: Long) {
            Analytics.sendScreenActionEvent("Save", "Type", "Video")
            val intent = Intent(context, SaveVideoActivity::class.java)
            // The item id goes under Constants.ITEM_ID, so the opened activity must read the same
            // key.
            intent.putExtra(Constants.ITEM_ID, itemId)
            context.startActivity(intent)
        }

        /** Launch a Murge share dialog. */
        @SuppressLint("StringFormatInvalid")
        @JvmStatic
        fun doShareMurge(context: Activity, itemId: Long, userName: String? = null) {
            Analytics.sendScreenActionEvent("Share", "Type", "Murge Link")

            // Appends the id to the engine's share base URL. For example, a base of B and itemId
            // 42 gives "B/murges/42".
            val murgeUri = Uri.parse(DorviRaEngine.engine().dorviRaShareUrl() + "/murges/" + itemId)
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            // isNullOrEmpty sends both null and "" to the generic subject; otherwise the name
            // fills the format argument.
            val subject =
                if(userName.isNullOrEmpty()) context.getString(R.string.murge_link_subject)
                else context.getString(R.string.murge_link_subject_x, userName)
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            sendIntent.putExtra(Intent.EXTRA_TEXT, murgeUri.toString())
            // The chooser title follows the same null-or-empty rule as the subject.
            val title =
                if (userName.isNullOrEmpty()) context.getString(R.string.murge_link_title)
                else context.getString(R.string.murge_x_link_title, userName)
            context.startActivity(Intent.createChooser(sendIntent, title))
        }

        /** Launch a Video share dialog. */
        @SuppressLint("StringFormatInvalid")
        @JvmStatic
        fun doShareVideo(context: Activity, itemId: Long, userName: String?
        ) {
            Analytics.sendScreenActionEvent("Share", "Type", "Video Link")
            // Same pattern as doShareMurge, but with the "/videos/" path segment.
            val murgeUri = Uri.parse(DorviRaEngine.engine().dorviRaShareUrl() + "/videos/" + itemId)
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            // Without a user name, the subject reuses video_link_title, which is the same string
            // the chooser title uses below.
            val subject =
                if (userName.isNullOrEmpty()) context.getString(R.string.video_link_title)
                else context.getString(R.string.video_x_link_subject, userName)
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            sendIntent.putExtra(Intent.EXTRA_TEXT, murgeUri.toString())
            val title =
                if (userName.isNullOrEmpty()) context.getString(R.string.video_link_title)
                else context.getString(R.string.video_x_link_title, userName)
            context.startActivity(Intent.createChooser(sendIntent, title))
        }
    }

}
