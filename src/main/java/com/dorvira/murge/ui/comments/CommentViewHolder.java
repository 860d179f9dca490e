/*
 * Holds the views of one swipeable comment row, inflated by the base holder from the swipeable
 * comment layout. The fields have to be bound by the time super returns, because the constructor
 * uses them at once to apply the regular font to the four text views and to set the swipe mode.
 */
package com.dorvira.murge.ui.comments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.daimajia.swipe.SwipeLayout;
import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

public class CommentViewHolder extends ViewHolderBase {
	@BindView(R.id.comment)
	public TextView mText;
	@BindView(R.id.image)
	public ImageView mImage;
	@BindView(R.id.name)
	public TextView mAuthor;
	@BindView(R.id.time)
	public TextView mTime;
	@BindView(R.id.reply)
	public TextView mReply;
	@BindView(R.id.swipable_action_container)
	public LinearLayout swipableActionContainer;
	@BindView(R.id.comment_main_content)
	public View mViewContent;
	/**
	 * Delete and report are package-private because the adapter in this package toggles their
	 * visibility and listeners.
	 */
	@BindView(R.id.swipable_action_delete)
	View mActionDelete;
	@BindView(R.id.swipable_action_report)
	View mActionReport;
	@BindView(R.id.swipe_layout)
	SwipeLayout swipeLayout;

	public CommentViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_comment_swipable_main);

		MurgeFonts.setStyle(mAuthor, MurgeFonts.Style.REGULAR);
		MurgeFonts.setStyle(mText, MurgeFonts.Style.REGULAR);
		MurgeFonts.setStyle(mTime, MurgeFonts.Style.REGULAR);
		MurgeFonts.setStyle(mReply, MurgeFonts.Style.REGULAR);

		// In LayDown mode the action container stays in place beneath the row while the content
		// slides aside during a swipe.
		swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
	}
}
