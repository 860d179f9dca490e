/*
 * Endless-list adapter for direct-message conversations, in which pending uploads take the first
 * rows and MessageVO items follow at positions offset by the upload count. Each conversation row
 * shows recipient names and up to two avatars, leaving out the logged-in user. It also shows an
 * overflow counter, an archived tint and a relative time. A tap loads the recording chain before
 * opening the murge. Subclasses decide through onShowUsers how to show participants, and the empty
 * state offers a button that starts a new direct murge.
 */
package com.dorvira.murge.ui.messages;

import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.EndlessListAdapterNew;
import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.managers.MessageManager;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.MessageVO;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.ChainLoader;
import com.dorvira.murge.MurgeUtil;
import com.dorvira.murge.R;
import com.dorvira.murge.model.MessagesModel;
import com.dorvira.murge.upload.MurgeUploadManager;
import com.dorvira.murge.view.ContextMenu;
import com.dorvira.murge.view.MurgeProgressDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

abstract class MessagesAdapter extends EndlessListAdapterNew<MessagesViewHolder, MessageVO> {
    private BaseActivity mContext;
    /**
     * Upload entries are drawn before the messages; the two-argument constructor passes an empty
     * list, so positions then map directly to messages.
     */
    private List<MurgeUploadManager.UploadInfo> uploading;

    MessagesAdapter(BaseActivity baseActivity, List<MessageVO> list) {
        this(baseActivity, list, new ArrayList<>());
    }

    MessagesAdapter(BaseActivity baseActivity, List<MessageVO> list, List<MurgeUploadManager.UploadInfo> uploading) {
        // Supplies the empty-state title, text, image and button label, plus a button action that
        // starts a new direct murge.
        super(list, baseActivity.getString(R.string.no_items_dm_title), baseActivity.getString(R.string.no_items_dm_text), R.drawable.no_items_messages, baseActivity.getString(R.string.new_direct_murge), v -> MyApplication.recordTrack(true));
        mContext = baseActivity;
        this.uploading = uploading;
    }

    @Override
    public MessagesViewHolder getEndlessViewHolder(ViewGroup parent, int viewType) {
        return new MessagesViewHolder(parent, viewType);
    }

    @Override
    public void bindEndlessViewHolder(final MessagesViewHolder holder, final int unmappedPosition) {
        // With 2 uploads, positions 0 and 1 are uploads and position 3 maps to message index 1.
        if(unmappedPosition < uploading.size()) {
            MurgeUploadManager.UploadInfo info = uploading.get(unmappedPosition);
            // A positive parentId marks a response and takes precedence even when recipient ids
            // are present.
            if(info.parentId > 0) {
                holder.mDesc.setText(R.string.dm_sending_response);
            } else if(info.recipientIds != null && info.recipientIds.length > 0) {
                    holder.mDesc.setText(mContext.getString(R.string.dm_sending_to_x, info.recipientIds.length));
            } else {
                holder.mDesc.setText(R.string.dm_sending);
            }
            // Only the first recipient's avatar is shown for an upload.
            if(info.recipientIds != null && info.recipientIds.length > 0) {
                holder.thumb2.setVisibility(View.VISIBLE);
                ImageLoader.into(holder.thumb2).circle().load(MyApplication.getUserAvatarUrl(info.recipientIds[0]));
            } else {
                holder.thumb2.setVisibility(View.INVISIBLE);
            }
            holder.thumb1.setVisibility(View.INVISIBLE);
            // The absolute difference treats times up to one minute in either direction as just
            // now; a createdAt 30 seconds in the future still shows just now.
            if(Math.abs(info.createdAt - System.currentTimeMillis()) <= 60000L)
                holder.date.setText(R.string.just_now);
            else
                holder.date.setText(DateUtils.getRelativeTimeSpanString(info.createdAt));
        } else {
            final int position = unmappedPosition - uploading.size();
            final MessageVO messageVO = getItemAt(position);

            // Holders are recycled, so thumb1 and the click listener are cleared before every
            // bind, and each branch below sets only what it needs.
            holder.thumb1.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(null);

            // A message without a murge gets a dash, hidden extras and full alpha, because a
            // recycled row may carry 0.5. It returns before the date and background are set.
            if (messageVO.mMurge == null) {
                holder.mDesc.setText("-");
                holder.optionsButton.setOnClickListener(null);
                holder.thumb2.setVisibility(View.GONE);
                holder.counter.setVisibility(View.GONE);
                holder.itemView.setAlpha(1);
                holder.itemView.setOnClickListener(v -> UiUtil.showInfo(R.string.invalid_message));
                return;
            }

            String users = "";
            List<UserVO> recipients = messageVO.mMurge.mUsers;
            String recipientNames = "";
            long id = -1, id2 = -1;
            int count = 0;
            // A lone recipient who is the logged-in user is shown as just you with their own
            // avatar and a count of 0.
            if (recipients.size() == 1 && UserManager.isLoggedInUser(recipients.get(0).id)) {
                recipientNames = mContext.getString(R.string.just_you);
                id = recipients.get(0).id;
                count = 0;
            } else {
                // For recipients me, A, B and C this yields the formatted names of A, B and C
                // joined by commas, count 3, id set to A and id2 set to B.
                for (UserVO userVO : recipients) {
                    if (UserManager.isLoggedInUser(userVO.id)) continue;
                    if (recipientNames.length() > 0) recipientNames += ", ";

                    recipientNames += mContext.getString(R.string.username_format, userVO.name);
                    count++;

                    if (id < 0) {
                        id = userVO.id;
                    } else if (id2 < 0) {
                        id2 = userVO.id;
                    }
                }
            }

            // -1 marks no id, so only positive ids load an avatar; otherwise thumb1 stays
            // invisible from the reset above.
            if (id > 0) {
                holder.thumb1.setVisibility(View.VISIBLE);
                ImageLoader.into(holder.thumb1).circle().load(MyApplication.getUserAvatarUrl(id));
            }
            if (id2 > 0) {
                holder.thumb2.setVisibility(View.VISIBLE);
                ImageLoader.into(holder.thumb2).circle().load(MyApplication.getUserAvatarUrl(id2));
            } else {
                holder.thumb2.setVisibility(View.GONE);
            }

            // The counter appears only beyond two others; with 3 others it reads +2 next to the
            // two avatars.
            if (count > 2) {
                holder.counter.setVisibility(View.VISIBLE);
                holder.counter.setText("+" + (count - 1));
            } else {
                holder.counter.setVisibility(View.GONE);
            }

            users = recipientNames;
            holder.mDesc.setText(users);

            // Archived conversations get a translucent black overlay and the others a transparent
            // background, which also clears any tint left by recycling.
            holder.itemView.setBackgroundColor(Color.parseColor(messageVO.mMurge.archived ? "#30000000" : "#00000000"));

            // The date text is set only when updatedAt exists; otherwise the row keeps its
            // previous text.
            if (messageVO.mMurge.updatedAt != null) {
                final Date date = messageVO.mMurge.getUpdatedAtDate();
                final long timeStamp = date.getTime();

                if (Math.abs(timeStamp - System.currentTimeMillis()) <= 60000L)
                    holder.date.setText(R.string.just_now);
                else
                    holder.date.setText(DateUtils.getRelativeTimeSpanString(timeStamp));
            }

            if (messageVO.mRecordings.size() > 0) {
                holder.itemView.setAlpha(1);

                // The unseen recording is chosen at bind time and captured by the click listener
                // below.
                final RecordingVO unseenRecording = MessageManager.getUnseenRecording(messageVO);

                holder.itemView.setOnClickListener(v -> {
                    Analytics.INSTANCE.sendScreenActionEvent("Open Direct Murge", "Murge", messageVO.mMurge.id);

                    final MurgeProgressDialog dialog = MurgeProgressDialog.show(mContext);
                    // The chain is loaded from the first recording before the murge is opened,
                    // with a progress dialog shown while it loads.
                    new ChainLoader(messageVO.mRecordings.get(0)) {
                        @Override
                        public void onChainLoaded(ArrayList<Long> result) {
                            // Dismissing the dialog and opening the murge run on the UI thread,
                            // whatever thread delivers the result.
                            mContext.runOnUiThread(() -> {
                                dialog.dismiss();

                                // The message's recordings are updated with the loaded chain
                                // before showMurge is called.
                                MessageManager.updateRecordings(messageVO, result);

                                final int position = unseenRecording.position;
                                mContext.showMurge(unseenRecording.id, position - 1, null, false, false, false);
                            });
                        }

                        @Override
                        public void onError(Throwable error) {
                            dialog.dismiss();

                            // The generic error is shown only when handleConnectionError returns
                            // false.
                            if (!MurgeUtil.handleConnectionError(error)) {
                                UiUtil.showInfo(R.string.error_retrieving_murge);
                            }
                        }
                    };
                });
            } else {
                // Without recordings the row is dimmed to half opacity, and a tap only shows an
                // info message.
                holder.itemView.setAlpha(0.5f);
                holder.itemView.setOnClickListener(v -> UiUtil.showInfo(R.string.unable_to_find_murge));
            }

            // The options menu offers two actions: the full recipient list, including the
            // logged-in user, goes to onShowUsers, and delete passes the message to MessagesModel;
            // each action dismisses the menu.
            holder.optionsButton.setOnClickListener(v -> {
                final ContextMenu menu = new ContextMenu();
                menu
                        .addButton(mContext.getString(R.string.users_in_chain), ContextCompat.getColor (mContext, R.color.default_color), v1 -> {
                            onShowUsers(recipients);
                            menu.dismiss();
                        })
                        .addButton(mContext.getString(R.string.delete_conversation), ContextCompat.getColor(mContext, R.color.default_color), v1 -> {
                            MessagesModel.deleteMessage(messageVO);
                            menu.dismiss();
                        });
                menu.show(mContext.getSupportFragmentManager(), "");
            });
        }
    }

    @Override
    public int getEndlessItemViewType(int position) {
        // View type 2 marks an upload row, 1 a read message and 0 an unread one, and the type is
        // passed on to MessagesViewHolder.
        if(position < uploading.size()) return 2;
        return MessageManager.isRead(getItemAt(position - uploading.size())) ? 1 : 0;
    }

    @Override
    public int getEndlessItemCount() { return super.getEndlessItemCount() + uploading.size(); }

    /**
     * Called from the options menu with the conversation's complete recipient list.
     */
    protected abstract void onShowUsers(List<UserVO> recipients);
}
