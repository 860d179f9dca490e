/*
 * Finds the comment list, the text field, the post button and the content container in an inflated
 * view and stores them in the target fragment's fields. Taps on the post button are sent to
 * onCommentButtonClick through a debouncing listener. unbind undoes all of this once: it clears
 * the fields and the button's listener, and rejects a second call.
 */
package com.dorvira.murge.ui.comments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class CommentsListFragment_ViewBinding implements Unbinder {
  private CommentsListFragment target;

  private View commentButtonView;

  public CommentsListFragment_ViewBinding(final CommentsListFragment target, View source) {
    this.target = target;

    View view;
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.mCommentEditText = Utils.findRequiredViewAsType(source, R.id.comment_edit_text, "field 'mCommentEditText'", MultiAutoCompleteTextView.class);
    // One lookup serves both the field and the click handler, so the description names both and
    // any failure message mentions them together.
    view = Utils.findRequiredView(source, R.id.post_comment_button, "field 'mCommentButton' and method 'onCommentButtonClick'");
    target.mCommentButton = Utils.castView(view, R.id.post_comment_button, "field 'mCommentButton'", ImageButton.class);
    // The raw view is kept here so that unbind can still detach the listener after the fragment's
    // fields have been nulled.
    commentButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCommentButtonClick();
      }
    });
    target.contentView = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'contentView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CommentsListFragment target = this.target;
    // A null target means unbind has already run, so a second call throws instead of silently
    // clearing things again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.mCommentEditText = null;
    target.mCommentButton = null;
    target.contentView = null;

    // Detaching the listener drops the anonymous class's captured reference to the fragment.
    commentButtonView.setOnClickListener(null);
    commentButtonView = null;
  }
}
