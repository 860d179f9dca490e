/*
 * Lists people in three labelled sections (frequent, recent and followed) and lets the user toggle
 * each person's selection with a tap. Rows form one flat sequence: label, frequent users, label,
 * recent users, label, followed users. getItemCount, getItemViewType and onBindViewHolder must
 * therefore share the same offsets. Selected users are kept in one list and placed at the top of
 * the frequent and recent sections by setFrequent and setRecent. Subclasses get onSelected or
 * onUnselected after the adapter's own list is updated.
 */
package com.dorvira.murge.ui.record;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.R;

import java.util.ArrayList;
import java.util.List;

abstract class FrequentPeopleAdapter extends RecyclerView.Adapter<ViewHolderBase> {
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_NORMAL = 2;
    private static final int TYPE_LABEL = 3;
    private BaseActivity mContext;
    /**
     * Shared with callers through setSelectedUsers and getSelectedUsers as the same list object,
     * not a copy, so each side sees the other's changes.
     */
    private List<UserVO> mSelectedUsersList = new ArrayList<>();

    private List<UserVO> mFrequentList = new ArrayList<>();
    private List<UserVO> mFriendsList = new ArrayList<>();
    private List<UserVO> mRecentsList = new ArrayList<>();

    FrequentPeopleAdapter(BaseActivity context, List<UserVO> preselected) {
        this(context, preselected, null, null, 0, null);
    }

    FrequentPeopleAdapter(BaseActivity context, List<UserVO> preselected,
                          String title, String title2, int max, String prompt) {
        setSelectedUsers(preselected);
        mContext = context;
    }

    abstract void onSelected(UserVO user);

    abstract void onUnselected(UserVO user);

    @Override
    public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LABEL) {
            return new FrequentPeopleHeaderViewHolder(parent);
        } else {
            return new UserViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolderBase h, int position) {
        if (h instanceof UserViewHolder) {
            final UserViewHolder holder = (UserViewHolder) h;

            UserVO user;
            // Worked offsets with 2 frequent users and 1 recent user: position 0 is a label and 1
            // and 2 are frequent. Position 3 is a label, and 4 maps to recent index 4-2-2=0.
            // Position 5 is a label, and 6 maps to friends index 6-3-2-1=0.
            if (position <= mFrequentList.size()) {
                user = mFrequentList.get(position - 1);
            } else if (position <= mFrequentList.size() + mRecentsList.size() + 1) {
                user = mRecentsList.get(position - 2 - mFrequentList.size());
            } else {
                user = mFriendsList.get(position - 3 - mFrequentList.size() - mRecentsList.size());
            }


            String name = user.name;
            holder.mName.setText(UiUtil.isNull(name) ? mContext.getString(R.string.anonymous)
                    : mContext.getString(R.string.username_format, name));
            ImageLoader.into(holder.mThumb).circle().load(MyApplication.getUserAvatarUrl(user.id));
            holder.mLocation.setVisibility(View.GONE);
            // Selection is matched by id, so a different object for the same person still shows as
            // selected.
            holder.itemView.setSelected(isSelected(user));
            final UserVO clicked = user;
            holder.itemView.setOnClickListener(v -> {
                boolean selected = holder.itemView.isSelected();
                holder.itemView.setSelected(!selected);
                if (selected) {
                    unselectUser(clicked);
                    onUnselected(clicked);
                } else {
                    selectUser(clicked);
                    onSelected(clicked);
                }
            });
        } else {
            FrequentPeopleHeaderViewHolder holder = (FrequentPeopleHeaderViewHolder) h;
            // Labels sit at 0, at frequent size + 1 and right after the recents. Position 0 reads
            // frequent, the label at frequent size + 1 reads recent, and the last label reads
            // following.
            holder.mTitle.setText(position == 0 ? R.string.frequent :
                    position == mFrequentList.size() || position == mFrequentList.size() + 1 ? R.string.recent :
                            R.string.following);
        }
    }

    /**
     * Adds only when the list has no equal user, then rebinds every row so the selected states
     * refresh.
     */
    void selectUser(UserVO user) {
        if (!mSelectedUsersList.contains(user)) {
            mSelectedUsersList.add(user);
            notifyDataSetChanged();
        }
    }

    void unselectUser(UserVO user) {
        if (mSelectedUsersList.contains(user)) {
            mSelectedUsersList.remove(user);
            notifyDataSetChanged();
        }
    }

    private boolean isSelected(UserVO user) {
        for (UserVO selected : mSelectedUsersList) {
            if (selected.id == user.id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() { // three section labels
        return mFrequentList.size() + mFriendsList.size() + mRecentsList.size() + 3;
    }


    @Override
    public int getItemViewType(int position) {
        return (position == 0 || position == mFrequentList.size() + 1
                || position == mFrequentList.size() + mRecentsList.size() + 2)
                ? TYPE_LABEL : TYPE_NORMAL;
    }

    List<UserVO> getSelectedUsers() {
        return mSelectedUsersList;
    }

    private void removeFromList(List<UserVO> list, UserVO user) {
        for (int i = 0; i < list.size(); i++) { // removes the first entry with the same id
            UserVO at = list.get(i);
            if (at.id == user.id) {
                list.remove(at);
                break;
            }
        }
    }

    /**
     * A null argument becomes a new empty list. Running setFrequent and setRecent again on the
     * current lists moves the new selection to the top of both sections.
     */
    void setSelectedUsers(List<UserVO> selected) {
        mSelectedUsersList = selected == null ? new ArrayList<>() : selected;

        setFrequent(mFrequentList);
        setRecent(mRecentsList);
    }

    public void setFriends(List<UserVO> friendsList) {
        mFriendsList = friendsList;
        notifyDataSetChanged();
    }
    public void addFriends(List<UserVO> morePeople) {
        // The batch is appended only if at least one of its users is missing. In that case the
        // whole batch is appended, including users already present.
        if (!mFriendsList.containsAll(morePeople)) {
            mFriendsList.addAll(morePeople);
        }
        notifyDataSetChanged();
    }

    /**
     * Mutates the passed list in place: for each selected user the first entry with the same id is
     * removed, then the whole selection is prepended. Example: [A, B, C] with selection [B]
     * becomes [A, C], then [B, A, C].
     */
    void setFrequent(List<UserVO> frequentList) {
        mFrequentList = frequentList;
        for (UserVO selected : mSelectedUsersList) {
            removeFromList(mFrequentList, selected);
        }
        mFrequentList.addAll(0, mSelectedUsersList);
        notifyDataSetChanged();
    }

    void setRecent(List<UserVO> recentsList) {
        mRecentsList = recentsList;
        for (UserVO selected : mSelectedUsersList) {
            removeFromList(mRecentsList, selected);
        }
        mRecentsList.addAll(0, mSelectedUsersList);
        notifyDataSetChanged();
    }

    /**
     * Drops every reference, so after this the adapter must not be bound or updated again.
     */
    public void destroy() {
        mSelectedUsersList = null;
        mFrequentList = null;
        mFriendsList = null;
        mRecentsList = null;
        mContext = null;
    }
}
