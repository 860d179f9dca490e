/*
 * Shows a user's recordings as feed-style rows: the poster's name and avatar, a comment badge, a
 * caption, a strip of related recordings and a horizontal video pager. Rows hold recording ids
 * that are resolved from ObjectCache at bind time. When the activity reports a new viewing
 * position through updatePosition, it is stored in positions under activeRow and that row is
 * rebound, so its pager and strip start there. Removing an emptied row shifts both positions and
 * activeRow so they stay aligned with the dataset. The adapter also supplies the paint for its row
 * dividers.
 */
package com.dorvira.murge.ui.profile;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.ObjectCache;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.R;
import com.dorvira.murge.TagHighlighter;
import com.dorvira.murge.ui.feed.ChainRecordingViewHolder;
import com.dorvira.murge.ui.feed.HorizontalVideoPagerAdapter;
import com.dorvira.murge.ui.feed.MurgeAnimatedProgressUIModel;
import com.dorvira.murge.ui.feed.MurgeOptionsMenu;
import com.dorvira.murge.view.FlexibleDividerDecoration;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class UserProfileListAdapter extends UserProfileAdapter<ChainRecordingViewHolder>
    implements FlexibleDividerDecoration.PaintProvider {

  private BaseActivity context;
  private UserVO currentUser;

  /**
   * Maps an adapter row to the zero-based index last viewed in it; rows without an entry start at
   * the recording's own position.
   */
  private Map<Integer, Integer> positions = new HashMap<>();
  /**
   * Row whose recording was last opened, or -1 when none; updatePosition writes only to this row.
   */
  private int activeRow = -1;

  public UserProfileListAdapter(
      BaseActivity context,
      String customId,
      String query,
      UserVO currentUser,
      int type,
      String param,
      View.OnClickListener emptyBtnListener) {
    super(
        new ArrayList<>(),
        customId,
        query,
        DorviRaEngine.engine().itemsPerPage(),
        type,
        param,
        emptyBtnListener);
    this.context = context;
    this.currentUser = currentUser;
  }

  @Override
  public ChainRecordingViewHolder getEndlessViewHolder(ViewGroup parent, int viewType) {
    return new ChainRecordingViewHolder(parent);
  }

  @Override
  public void bindEndlessViewHolder(ChainRecordingViewHolder holder, int position) {
    Long rid = getItemAt(position);
    RecordingVO r = ObjectCache.getRecording(rid.longValue());
    // On a cache miss the row shows a placeholder and every listener is removed, so a reused
    // holder cannot act on its previous recording.
    if (r == null) {
      holder.title.setText("...");
      holder.txtCaption.setText("");
      holder.txtCommentsBadge.setVisibility(View.GONE);
      holder.participantsView.setVisibility(View.GONE);
      holder.title.setOnClickListener(null);
      holder.userIcon.setOnClickListener(null);
      holder.userInfo.setOnClickListener(null);
      holder.btnComments.setOnClickListener(null);
      holder.btnShare.setOnClickListener(null);
      holder.btnMore.setOnClickListener(null);
      return;
    }
    // True when the murge is not closed or the logged-in user is one of its users; the
    // participants strip receives it.
    boolean isOpenToAll = !r.murgeVO.isClosed() || UserManager.containsLoggedInUser(r.murgeVO.users);
    if(r.userVO != null) {
      String name;
      if(r.userVO != null){ name = r.userVO.name; } else { name = "..."; }
      holder.title.setText(context.getString(R.string.username_format, name));

      long uid = r.userVO.id;
      int otherFriends = 0;
      // Counts friends other than the poster; for friends [7, 9, 7] and uid 7 that gives 3 - 2 =
      // 1, so the title takes the plural "name plus 1 friend" form instead of the plain one set
      // above.
      if (r.friends != null && r.friends.size() > 0) {
        int usersFriendsCount = 0;
        for (Long id: r.friends) {
          if (id == uid) usersFriendsCount++;
        }
        otherFriends = r.friends.size() - usersFriendsCount;
      }
      holder.title.setText(
          otherFriends == 0
              ? context.getString(R.string.username_format, name)
              : context
              .getResources()
              .getQuantityString(
                  R.plurals.username_plus_x_friends, otherFriends, name, otherFriends));
      ImageLoader.into(holder.userIcon).circle().load(MyApplication.getUserAvatarUrl(uid));

      // One listener serves title, avatar and user info: it fetches the user, opens the details
      // with a shared-element transition on the title, and shows an info message if the fetch
      // fails.
      View.OnClickListener li = v -> {
        ObservableHelper.call(UserManager.fetch(uid), context)
            .subscribe(new DisposableObserver<UserVO>() {
              @Override
              public void onNext(UserVO user) {
                MyApplication.showUserDetails(user, ActivityOptionsCompat.makeSceneTransitionAnimation(
                    context,
                    holder.title,
                    context.getString(R.string.transition_user_name))
                        .toBundle());
              }

              @Override
              public void onError(Throwable e) {
                UiUtil.showInfo(R.string.error_retrieving_user);
              }

              @Override
              public void onComplete() {}
            });
      };
      holder.title.setOnClickListener(li);
      holder.userIcon.setOnClickListener(li);
      holder.userInfo.setOnClickListener(li);
    } else {
      holder.title.setText("...");
    }

    // A zero comment count hides the badge instead of showing 0.
    if (r.commentCount != 0) {
      holder.txtCommentsBadge.setText(String.valueOf(r.commentCount));
      holder.txtCommentsBadge.setVisibility(View.VISIBLE);
    } else {
      holder.txtCommentsBadge.setVisibility(View.GONE);
    }

    holder.btnComments.setOnClickListener(v -> MyApplication.showComments(r));
    holder.btnShare.setOnClickListener(v -> MyApplication.showShare(r.id));
    holder.btnMore.setOnClickListener(v->{
      MurgeOptionsMenu menu = new MurgeOptionsMenu(context, r);
      menu.show(context.getSupportFragmentManager(), "");
    });

    // The related recordings listed here are what defaultPosition indexes into, for both the strip
    // and the pager.
    ArrayList<RecordingVO> murgers = ObjectCache.getRecordings(r.relatedRecordingIds);

    int defaultPosition;
    // A remembered index wins; after updatePosition(2) while activeRow is 4, row 4 rebinds
    // starting at index 2.
    if (positions.containsKey(position)) {
      defaultPosition = positions.get(position);
    } else {
      defaultPosition = r.position - 1; // position is a one based index, we start counting from zero
    }

    // The strip is shown only when the index falls inside the list; with 3 related recordings an
    // index of 3 hides it.
    if (murgers.size() > 0 && defaultPosition < murgers.size()) {
      holder.participantsView.setVisibility(View.VISIBLE);
      holder.participantsView.setItemsAndIndex(murgers, defaultPosition, isOpenToAll);
    } else {
      holder.participantsView.setVisibility(View.GONE);
    }
    if (r.caption == null || TextUtils.isEmpty(r.caption)) {
      holder.txtCaption.setText("");
    } else {
      TagHighlighter.highlightTags(holder.txtCaption, r.caption);
    }

    HorizontalVideoPagerAdapter.setupViewPager(
        holder.mViewPager,
        context,
        currentUser,
        r,
        defaultPosition,
        new HorizontalVideoPagerAdapter.Listener() {
          @Override
          public void onEmpty() {
            // The row is read when the callback runs, because the holder may have moved since
            // binding; NO_POSITION means it is no longer bound, so nothing is removed.
            int row = holder.getAdapterPosition();
            if (row == RecyclerView.NO_POSITION) return;
            // Removing, notifying and then shifting keeps the remembered indices attached to the
            // rows that move up.
            mDataset.remove(row);
            notifyItemRemoved(row);
            shiftPositionsAfterRemoval(row);
            onItemDeleted();
          }

          @Override
          public void onSelected(int index) {
            // Recording the row here lets a later updatePosition rebind this row at the position
            // the user reached.
            activeRow = holder.getAdapterPosition();
            context.showMurge(r.id,
                index,
                MyApplication.getRecordingStillUrl(r.user, r.id), false, false, false);
          }
        });
    final ArrayList<RecordingVO> finalMurgers = murgers;
    // A row bound again without being recycled drops its earlier page listener first.
    holder.mViewPager.clearOnPageChangedListeners();
    // Paging forward or back animates the strip in the same direction; the model it returns names
    // the recording now shown, whose comment count, comments target and caption replace the row's.
    holder.mViewPager.addOnPageChangedListener((oldPos, newPos) -> {
      MurgeAnimatedProgressUIModel model;
      if (oldPos < newPos) {
        model = holder.participantsView.animateForward();
      } else {
        model = holder.participantsView.animateBackward();
      }
      if(model != null){
        if (model.getCommentsCount() != 0) {
          holder.txtCommentsBadge.setText(String.valueOf(model.getCommentsCount()));
          holder.txtCommentsBadge.setVisibility(View.VISIBLE);
        } else {
          holder.txtCommentsBadge.setVisibility(View.GONE);
        }
        RecordingVO m = finalMurgers.get(model.getIndex());
        if(m != null) {
          // Point the comments button at the recording now shown
          holder.btnComments.setOnClickListener(v -> MyApplication.showComments(m));
          if (m.caption == null || TextUtils.isEmpty(m.caption)) {
            holder.txtCaption.setText("");
          } else {
            TagHighlighter.highlightTags(holder.txtCaption, m.caption);
          }
        }
      }
      // Share stays pointed at the row's own recording, not the one now shown in the pager.
      holder.btnShare.setOnClickListener(v -> MyApplication.showShare(r.id));
    });
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    if (holder instanceof ChainRecordingViewHolder) {
      ChainRecordingViewHolder h = (ChainRecordingViewHolder) holder;
      // The pager is cleared before the base class handles the recycled holder.
      HorizontalVideoPagerAdapter.clearViewPager(h.mViewPager);
    }
    super.onViewRecycled(holder);
  }

  /**
   * Keys below the removed row stay, keys above move down one, and the removed row's entry is
   * dropped; removing row 2 from {1:0, 2:3, 5:1} gives {1:0, 4:1}, activeRow 2 becomes -1 and 5
   * becomes 4.
   */
  private void shiftPositionsAfterRemoval(int row) {
    Map<Integer, Integer> shifted = new HashMap<>();
    for (Map.Entry<Integer, Integer> e : positions.entrySet()) {
      int key = e.getKey();
      if (key < row) shifted.put(key, e.getValue());
      else if (key > row) shifted.put(key - 1, e.getValue());
    }
    positions = shifted;
    if (activeRow == row) activeRow = -1;
    else if (activeRow > row) activeRow--;
  }

  /**
   * Marks the row active before opening it, so the next updatePosition is stored for this row at
   * the given index.
   */
  private void openItemAt(int row, int position) {
    RecordingVO r = ObjectCache.getRecording(getItemAt(row).longValue());
    activeRow = row;
    context.showMurge(r.id, position, MyApplication.getRecordingStillUrl(r.user, r.id), false, false, false);
  }

  @Override
  public void updatePosition(int position) {
    if (activeRow >= 0) {
      positions.put(activeRow, position);
      notifyItemChanged(activeRow);
    }
  }

  /**
   * Called after a row whose pager became empty has been removed and the remembered positions
   * shifted.
   */
  protected abstract void onItemDeleted();

  @Override
  public void destroy() {
    // Drops the activity, the user and the remembered positions held by this adapter.
    context = null;
    currentUser = null;
    positions = null;
  }

  @Override
  public Paint dividerPaint(int position, RecyclerView parent) {
    Paint paint = new Paint();
    paint.setColor(context.getResources().getColor(R.color.lineColor));
    paint.setStrokeWidth(UiUtil.dpToPx(1));
    return paint;
  }
}
