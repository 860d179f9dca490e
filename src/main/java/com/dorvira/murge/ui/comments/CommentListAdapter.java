/*
 * Base adapter for a paged list of comments. Each bind fills a CommentViewHolder from a CommentVO:
 * it loads the avatar, formats the author and a relative time, and decides which of delete, report
 * and reply to show. The actions themselves are abstract, so the owning screen supplies them. The
 * adapter also serves as the paint provider for the list's divider decoration.
 */
package com.dorvira.murge.ui.comments;

import android.graphics.Paint;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.EndlessListAdapter;
import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.CommentVO;
import com.dorvira.murge.R;
import com.dorvira.murge.TagHighlighter;
import com.dorvira.murge.view.FlexibleDividerDecoration;

abstract class CommentListAdapter
		extends EndlessListAdapter<CommentViewHolder, CommentVO>
		implements FlexibleDividerDecoration.PaintProvider {
	private BaseActivity mContext;
	/**
	 * True when the viewer owns the recording; it grants delete on every comment, not only on the
	 * viewer's own.
	 */
	private final boolean isMyRecording;

	CommentListAdapter(BaseActivity context, boolean isMyRecording) {
		super(null, context.getString(R.string.no_comments));
		mContext = context;
		this.isMyRecording = isMyRecording;
	}

	/**
	 * @return A new comment view holder.
	 */
	@Override
	public CommentViewHolder getEndlessViewHolder(ViewGroup parent, int viewType) {
		return new CommentViewHolder(parent);
	}

	/**
	 * Bind a view holder for an "endless" view
	 *
	 * @param holder The comment view holder
	 * @param pos    The item position
	 */
	@Override
	public void bindEndlessViewHolder(CommentViewHolder holder, int pos) {
		final CommentVO comment = getItemAt(pos);
		TagHighlighter.highlightTags(holder.mText, comment.body);
		// A null or empty avatar address falls back to the bundled default image, and both paths
		// crop it to a circle.
		String imageUrl = com.dorvira.mark2ui.MyApplication.getUserAvatarUrl(comment.userVO.id);
		if (imageUrl != null && imageUrl.length() > 0) {
			ImageLoader.into(holder.mImage)
					.circle()
					.load(imageUrl);
		}
		else {
			ImageLoader.into(holder.mImage)
					.circle()
					.load(R.drawable.default_avatar);
		}

		// Author name and avatar open the same user-details screen, passing both views as shared
		// elements under the two transition names so the next screen can animate them.
		holder.mAuthor.setOnClickListener(view -> {
			ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext,
					Pair.create(holder.mImage, mContext.getString(R.string.transition_user_avatar)),
					Pair.create(holder.mAuthor, mContext.getString(R.string.transition_user_name))
			);
			MyApplication.showUserDetails(comment.userVO, options.toBundle());
		});

		holder.mImage.setOnClickListener(view -> {
			ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext,
					Pair.create(holder.mImage, mContext.getString(R.string.transition_user_avatar)),
					Pair.create(holder.mAuthor, mContext.getString(R.string.transition_user_name))
			);
			MyApplication.showUserDetails(comment.userVO, options.toBundle());
		});

		String user = comment.userVO.name;
		holder.mAuthor.setText(user != null && user.length() > 0 ?
				mContext.getString(R.string.username_format, user) : mContext.getString(R.string.anonymous));
		// The raw timestamp is overwritten on the next line by a span relative to now, so a
		// comment made three hours earlier shows as "3 hours ago".
		holder.mTime.setText(comment.createdAt);
		holder.mTime.setText(DateUtils.getRelativeTimeSpanString(
				DorviRaEngine.engine().parseDate(comment.createdAt).getTime()));

		// Own comment: delete only. Another user's comment: report and reply, plus delete when the
		// viewer owns the recording.
		final boolean isMyComment = UserManager.isLoggedInUser(comment.user);
		final boolean actionDelete = isMyRecording || isMyComment;
		final boolean actionReport = !isMyComment;
		final boolean actionReply = !isMyComment;

		// Holders are recycled, so each action's visibility is set both ways on every bind, while
		// its listener is attached only when it is shown.
		holder.mActionDelete.setVisibility(actionDelete ? View.VISIBLE : View.GONE);
		if (actionDelete) {
			holder.mActionDelete.setOnClickListener(view -> onDelete(comment.id));
		}

		holder.mActionReport.setVisibility(actionReport ? View.VISIBLE : View.GONE);
		if (actionReport) {
			holder.mActionReport.setOnClickListener(view -> onReport(comment.id));
		}

		holder.mReply.setVisibility(actionReply ? View.VISIBLE : View.GONE);
		if (actionReply) {
			// onReplyTo receives the comment author's name, not the comment body.
			holder.mReply.setOnClickListener(view -> onReplyTo(comment.userVO.name));
		}
	}

	/**
	 * The three callbacks receive the comment id, or the author name for a reply, and the subclass
	 * does the actual work.
	 */
	abstract void onDelete(long commentId);

	abstract void onReplyTo(String comment);

	abstract void onReport(long commentId);

	/**
	 * Paint to draw between rows of comments
	 *
	 * @param position The position of the item. Since this provider uses the item as affix,
	 *                 position 0 means a decoration between the item 0 and 1.
	 * @return All parameters for how the divider between @position and @position + 1 should look like.
	 */
	@Override
	public Paint dividerPaint(int position, RecyclerView parent) {
		// A new Paint is built on every call with the line colour and a 1dp stroke; position is
		// ignored, so every divider looks the same.
		Paint paint = new Paint();
		paint.setColor(mContext.getResources().getColor(R.color.lineColor));
		paint.setStrokeWidth(UiUtil.dpToPx(1));
		return paint;
	}
}
