/*
 * Looks up the holder's retry button and loading animation in the source view, failing if either
 * is absent, and assigns them; unbind clears both fields.
 */
package com.dorvira.mark2ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class LoadingViewHolder_ViewBinding implements Unbinder {
  private LoadingViewHolder target;

  public LoadingViewHolder_ViewBinding(LoadingViewHolder target, View source) {
    this.target = target;

    target.mRetryButton = Utils.findRequiredViewAsType(source, R.id.retry_button, "field 'mRetryButton'", TextView.class);
    target.mLoadingAnimation = Utils.findRequiredView(source, R.id.loading_animation, "field 'mLoadingAnimation'");
  }

  @Override
  public void unbind() {
    LoadingViewHolder target = this.target;
    // The target is nulled on the first call, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRetryButton = null;
    target.mLoadingAnimation = null;
  }
}
