/*
 * Renders each UserVO as a row with a display name, an avatar and a hidden follow button. When
 * click-through is allowed, a tap fetches the full user through UserManager.complete and opens the
 * details, or shows a toast on error. The list is kept by reference, so the adapter reads whatever
 * the caller's list holds at bind time.
 */
package com.dorvira.murge.ui.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.record.UserViewHolder;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

class MessageUsersAdapter extends RecyclerView.Adapter<UserViewHolder> {
    private List<UserVO> mUserList;
    private Context mContext;
    /**
     * When false, rows get no click listener; the package constructor always passes true.
     */
    private boolean mAllowClickthrough;

    private MessageUsersAdapter(Context context, List<UserVO> list, boolean allowClickthrough) {
        mUserList = list;
        mContext = context;
        mAllowClickthrough = allowClickthrough;
    }

    MessageUsersAdapter(Context context, List<UserVO> list) {
        this(context, list, true);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, final int position) {
        final UserVO user = mUserList.get(position);

        String username = user.name;
        // Names that UiUtil.isNull accepts fall back to the anonymous label; other names go
        // through the username format string.
        holder.mName.setText(UiUtil.isNull(username) ?
                mContext.getString(R.string.anonymous)
                : mContext.getString(R.string.username_format, username));

        String urlUserAvatar = MyApplication.getUserAvatarUrl(user.id);
        UiUtil.loadAvatarIfExists(holder.mThumb, urlUserAvatar, R.drawable.default_avatar);

        // INVISIBLE rather than GONE keeps the button's space, so row layout matches other lists
        // that use UserViewHolder.
        holder.mFollowButton.setVisibility(View.INVISIBLE);

        if(mAllowClickthrough) {
            // Each tap starts a new subscription; every emitted user opens its details.
            holder.itemView.setOnClickListener(v -> UserManager.complete(user, true).subscribe(new DisposableObserver<UserVO>() {
                @Override public void onNext(UserVO vo) { MyApplication.showUserDetails(vo, null); }
                @Override public void onComplete() {}
                @Override public void onError(Throwable e) {
                    // Uses the localized message when there is one and falls back to toString, so
                    // the toast never shows an empty null text.
                    Toast.makeText(mContext, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString(), Toast.LENGTH_SHORT).show();
                }
            }));
        }
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }
}
