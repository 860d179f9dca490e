/*
 * Shows a list of users in a RecyclerView, or one placeholder row when that list is empty, and
 * tracks which users are selected. Tapping a user row flips its selected state, updates the
 * selected list, then calls the subclass hook onSelected or onUnselected. Subclasses also supply
 * the action for the placeholder's button. The selected list is stored as passed in and returned
 * as is by getSelectedUsers, so the caller and the adapter share it. After destroy nulls every
 * reference, the adapter must not be used again.
 */
package com.dorvira.murge.ui.record;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.NoItemsViewHolder;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class SearchPeopleAdapter extends RecyclerView.Adapter<ViewHolderBase> {
    /**
     * View-type codes from getItemViewType; onCreateViewHolder builds the placeholder holder for
     * TYPE_EMPTY and a UserViewHolder for anything else.
     */
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_NORMAL = 2;

    private BaseActivity mContext;
    private List<UserVO> mUserList = new ArrayList<>();
    /**
     * Selection state, matched by user id in isSelected and unselectUser; setSelectedUsers
     * replaces it with the caller's list and does not copy it.
     */
    private List<UserVO> mSelectedUsersList = new ArrayList<>();
    /**
     * Placeholder texts and icon handed to NoItemsViewHolder; the short constructor leaves the
     * texts null and the icon 0.
     */
    private String mNoItemsTitle;
    private String mNoItemsText;
    private String mNoItemsButtonText;
    private int mNoItemsIcon;

    SearchPeopleAdapter(
            final BaseActivity context,
            final List<UserVO> selectedUsers,
            final String noItemsTitle,
            final String noItemsText,
            final int noItemsIcon,
            final String noItemsButtonText) {
        // A null list becomes a new empty list, so the later contains and iteration calls need no
        // null check.
        setSelectedUsers(selectedUsers);
        mContext = context;
        mNoItemsTitle = noItemsTitle;
        mNoItemsText = noItemsText;
        mNoItemsIcon = noItemsIcon;
        mNoItemsButtonText = noItemsButtonText;
    }

    SearchPeopleAdapter(
            final BaseActivity context,
            final List<UserVO> selectedUsers
    ) {
        this(context, selectedUsers, null, null, 0, null);
    }

    @Override
    public ViewHolderBase onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == TYPE_EMPTY) {
            return new NoItemsViewHolder(parent, mNoItemsTitle, mNoItemsText, mNoItemsIcon, mNoItemsButtonText, view -> onNoItemsButtonClicked());
        }
        return  new UserViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final ViewHolderBase viewHolder, final int position) {
        // Only user rows need binding; the placeholder holder gets its content when it is
        // constructed.
        if (viewHolder instanceof UserViewHolder) {
            final UserViewHolder holder = (UserViewHolder) viewHolder;
            // The position can index mUserList directly, because the placeholder row only appears
            // when the list is empty.
            final UserVO user = mUserList.get(position);

            // Name
            {
                final String name = user.name;
                // A missing name shows the anonymous label; otherwise the name is wrapped in the
                // username format string.
                if (UiUtil.isNull(name)) {
                    holder.mName.setText(mContext.getString(R.string.anonymous));
                }
                else {
                    holder.mName.setText(mContext.getString(R.string.username_format, name));
                }
            }

            // thumbnail
            {
                ImageLoader.into(holder.mThumb).circle().load(MyApplication.getUserAvatarUrl(user.id));
            }

            // Location
            {
                holder.mLocation.setVisibility(View.GONE);
            }

            // Selection is matched by id, so a different UserVO object with the same id still
            // shows as selected.
            holder.itemView.setSelected(isSelected(user));

            holder.itemView.setOnClickListener(view -> {
                // The view's own selected flag, not the list, decides which way this tap goes.
                final boolean selectedPrev = holder.itemView.isSelected();

                // Use "!" -- this is the *desired* result
                holder.itemView.setSelected(!selectedPrev);

                if (selectedPrev) {
                    unselectUser(user);
                    onUnselected(mUserList.get(position));
                }
                else {
                    selectUser(user);
                    onSelected(mUserList.get(position));
                }
            });
        }
    }

    void selectUser(final UserVO user) {
        // Adds the user only if contains finds no equal entry, then rebinds every row so all
        // selected flags refresh.
        if (!mSelectedUsersList.contains(user)) {
            mSelectedUsersList.add(user);
            notifyDataSetChanged();
        }
    }

    void unselectUser(final UserVO user) {
        // Removes every entry with a matching id, not just the first; it does not notify the
        // adapter, because the click listener has already flipped the tapped view.
        for (Iterator<UserVO> iterator = mSelectedUsersList.iterator(); iterator.hasNext(); ) {
            if (iterator.next().id == user.id) {
                iterator.remove();
            }
        }
    }

    abstract void onSelected(UserVO user);

    abstract void onUnselected(UserVO user);

    abstract void onNoItemsButtonClicked();

    private boolean isSelected(final UserVO user) {
        for (UserVO selectedUser : mSelectedUsersList) {
            if (selectedUser.id == user.id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // Returns 1 for an empty list so the placeholder row is shown; with 3 users it returns 3.
        return mUserList.isEmpty() ? 1 : mUserList.size();
    }

    List<UserVO> getSelectedUsers() {
        return mSelectedUsersList;
    }

    @Override
    public int getItemViewType(int position) {
        if (mUserList.isEmpty()) {
            return TYPE_EMPTY;
        }

        return TYPE_NORMAL;
    }

    public void setItems(final List<UserVO> users) {
        // Stores the caller's list without copying and rebinds all rows; passing an empty list
        // switches the view to the placeholder.
        mUserList = users;
        notifyDataSetChanged();
    }

    private void setSelectedUsers(final List<UserVO> users) {
        // Calling setItems with the current list only notifies observers, so rows re-read their
        // selection.
        mSelectedUsersList = null == users ? new ArrayList<>() : users;
        setItems(mUserList);
    }

    public void destroy() {
        mSelectedUsersList = null;
        mUserList = null;
        mContext = null;
        mNoItemsTitle = null;
        mNoItemsText = null;
        mNoItemsButtonText = null;
    }
}
