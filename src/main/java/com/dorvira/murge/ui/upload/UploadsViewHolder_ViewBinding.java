/*
 * Finds the six views of an upload row in source, stores them in UploadsViewHolder's fields, and
 * nulls them all on unbind so the holder drops its view references.
 */
package com.dorvira.murge.ui.upload;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class UploadsViewHolder_ViewBinding implements Unbinder {
    private UploadsViewHolder target;

    public UploadsViewHolder_ViewBinding(UploadsViewHolder target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'mDesc'", TextView.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", TextView.class);
        target.mUserImage = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'mUserImage'", ImageView.class);
        // The two buttons are bound as plain View, since the adapter only sets their visibility
        // and click listeners.
        target.mRetryButton = Utils.findRequiredView(source, R.id.retry_button, "field 'mRetryButton'");
        target.mRemoveButton = Utils.findRequiredView(source, R.id.remove_button, "field 'mRemoveButton'");
    }

    @Override
    public void unbind() {
        UploadsViewHolder target = this.target;
        // Unbinding twice throws. target is cleared before the fields, so a repeat call fails at
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mDesc = null;
        target.mProgress = null;
        target.mUserImage = null;

        target.mRetryButton = null;
        target.mRemoveButton = null;
    }
}
