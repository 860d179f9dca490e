/*
 * Shows and adds comments for one recording. newInstance stores the recording in the fragment
 * arguments. onCreateView reads it back, sets up the list and the send icon that follows the text
 * field, and builds the adapter through refreshComments. Each refresh replaces the adapter with a
 * new anonymous subclass whose loadMore fetches pages and whose delete, report and reply actions
 * act on this recording. A successful post or delete calls refreshComments again, so the list
 * reloads from its first page; the divider keeps the first adapter as its paint provider, and that
 * paint does not depend on the items.
 */
package com.dorvira.murge.ui.comments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvira.mark2ui.BaseFragment;
import com.dorvira.mark2ui.Constants;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.ObjectCache;
import com.dorvira.model.data.managers.DorviRaResponse;
import com.dorvira.model.data.managers.RecordingManager;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.CommentVO;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeDialog;
import com.dorvira.murge.ui.MurgeFonts;
import com.dorvira.murge.view.HorizontalDividerItemDecoration;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

public class CommentsListFragment extends BaseFragment {
	/**
	 * Read from the arguments in onCreateView; it has to be set before refreshComments runs.
	 */
	private RecordingVO recording;

	@BindView(R.id.contentView)
	RelativeLayout contentView;
	@BindView(R.id.list)
	RecyclerView list;
	@BindView(R.id.post_comment_button)
	ImageButton mCommentButton;
	@BindView(R.id.comment_edit_text)
	MultiAutoCompleteTextView mCommentEditText;
	/**
	 * Replaced with a fresh instance on every refresh.
	 */
	private CommentListAdapter adapter;

	public static CommentsListFragment newInstance(final RecordingVO recordingVO) {
		CommentsListFragment result = new CommentsListFragment();
		final Bundle bundle = new Bundle();
		// The recording is serialised into the arguments, which the framework keeps across
		// fragment recreation.
		bundle.putSerializable(Constants.ITEM_DATA, recordingVO);
		result.setArguments(bundle);
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comments_list, container, false);
		unbinder = ButterKnife.bind(this, view);
		MurgeFonts.setStyle(mCommentEditText, MurgeFonts.Style.REGULAR);

		recording = (RecordingVO) getArguments().getSerializable(Constants.ITEM_DATA);

		final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setAutoMeasureEnabled(true);
		list.setLayoutManager(layoutManager);

		// The disabled icon is only a visual cue; the button stays clickable, and
		// onCommentButtonClick rejects blank text itself.
		mCommentButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_disabled));
		mCommentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text keeps the disabled icon, so "  " stays disabled while " hi"
				// turns enabled; once the trimmed length is positive the raw length is too, so the
				// inner branch always picks the enabled icon.
				if (s.toString().trim().length() > 0) {
					int id = R.drawable.ic_comment_disabled;
					if (s.length() > 0) {
						id = R.drawable.ic_comment_enabled;
						mCommentButton.setImageDrawable(getResources().getDrawable(id, null));
					}
					else {
						mCommentButton.setImageDrawable(getResources().getDrawable(id, null));
					}
				}
				else {
					mCommentButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_disabled, null));
				}

			}
		});

		// This must run before the decoration is added, because the decoration takes adapter as
		// its paint provider and adapter is null until now.
		refreshComments();

		list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
				.paintProvider(adapter)
				.marginResId(R.dimen.recycler_view_decorator_margin_left, R.dimen.recycler_view_decorator_margin_right)
				.build());
		// The window resizes for the keyboard and shows it on entry, so the comment field stays in
		// view while typing.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return view;
	}

	private void refreshComments() {
		// Whether the viewer owns the recording decides whether every comment gets a delete
		// action.
		adapter = new CommentListAdapter(getBaseActivity(), UserManager.isLoggedInUser(recording.user)) {
			@Override
			void onReplyTo(String comment) {
				// Replying to author "ana" puts "@ana " in the field with the cursor at its end,
				// then focuses the field and forces the keyboard open.
				mCommentEditText.setText("@" + comment + " ");
				mCommentEditText.setSelection(mCommentEditText.getText().length());
				mCommentEditText.requestFocus();
				((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}

			@Override
			void onDelete(long commentId) {
				// On success the whole list is rebuilt from the first page; on failure only a
				// message is shown and the list is left as it is.
				ObservableHelper.call(RecordingManager.deleteComment(recording.id, commentId), CommentsListFragment.this)
						.subscribe(new DisposableObserver<DorviRaResponse>() {
							@Override
							public void onNext(final DorviRaResponse value) {
								UiUtil.showInfo(R.string.delete_comment_success);
								refreshComments();
							}

							@Override
							public void onError(final Throwable exception) {
								UiUtil.showInfo(R.string.delete_comment_error);
							}

							@Override
							public void onComplete() {
							}
						});
			}

			@Override
			void onReport(long commentId) {
				MurgeDialog dialog = new MurgeDialog(getContext(),
						getString(R.string.report_recording_popup_title),
						getString(R.string.report_recording_popup_text));
				dialog.addButton(getString(R.string.report),
						ResourcesCompat.getColor(getResources(), R.color.accent, null),
						view -> {
							RecordingManager.reportCommentAbuse(recording.id, commentId);
							// The success message appears straight after the report call, without
							// waiting for any response.
							UiUtil.showInfo(R.string.report_recording_success);
						});
				dialog.addButton(getString(android.R.string.no), null);
				dialog.show();
			}

			@Override
			public void loadMore(int page) {
				// Captures the adapter, because inside the observer "this" refers to the observer.
				final CommentListAdapter target = this;
				ObservableHelper.call(RecordingManager.fetchComments(recording, page), CommentsListFragment.this)
						.subscribe(new DisposableObserver<List<CommentVO>>() {
							@Override
							public void onNext(final List<CommentVO> value) {
								// Each fetched page is appended, and a failed fetch puts the
								// adapter into its error state.
								target.addItems(value);
							}

							@Override
							public void onError(final Throwable exception) {
								target.setError();
							}

							@Override
							public void onComplete() {
							}
						});
			}
		};
		list.setAdapter(adapter);
	}

	@OnClick(R.id.post_comment_button)
	public void onCommentButtonClick() {
		String comment = mCommentEditText.getText().toString();

		// Together the checks reject only empty or whitespace-only text.
		if (comment.length() <= 0 || TextUtils.isEmpty(comment) || comment.trim().length() <= 0 || TextUtils.isEmpty(comment.trim())) {
			return;
		}
		// Dimming and disabling the button blocks duplicate posts while the request runs; onError
		// or onComplete restores it.
		mCommentButton.setAlpha(0.5f);
		mCommentButton.setEnabled(false);
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
		ObservableHelper.call(RecordingManager.postComment(recording, comment), this)
				.subscribe(new DisposableObserver<CommentVO>() {
					@Override
					public void onNext(final CommentVO commentVO) {
						UiUtil.showInfo(R.string.comment_success);
						Analytics.INSTANCE.sendScreenActionEvent("Comment", "Recording", recording.id);
						// Quick update of the comment count
						ObjectCache.getRecording(recording.id).commentCount++;
						refreshComments();
					}

					@Override
					public void onError(final Throwable throwable) {
						UiUtil.showInfo(R.string.error_commenting);
						// onComplete is not called after an error, so allow another attempt here
						if (mCommentButton != null) {
							mCommentButton.setAlpha(1.0f);
							mCommentButton.setEnabled(true);
						}
					}

					@Override
					public void onComplete() {
						if (mCommentButton != null) {
							mCommentButton.setAlpha(1.0f);
							mCommentButton.setEnabled(true);
						}

						// The text is cleared only on completion, so after a failed post the
						// comment stays in the field for another attempt.
						if (mCommentEditText != null) {
							mCommentEditText.setText("");
						}
					}
				});
	}
}
