/*
 * Sets UploadsFragment's three view fields from the fragment's inflated layout and nulls them
 * again on unbind.
 */
package com.dorvira.murge.ui.upload;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public class UploadsFragment_ViewBinding implements Unbinder {
    private UploadsFragment target;

    public UploadsFragment_ViewBinding(UploadsFragment target, View source) {
        this.target = target;

        // Each lookup throws if source has no view with that id or if the view has the wrong type.
        // The quoted text names the field in that error.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
        target.noUploadsText = Utils.findRequiredViewAsType(source, R.id.no_uploads_text, "field 'noUploadsText'", TextView.class);
    }

    @Override
    public void unbind() {
        UploadsFragment target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.list = null;
        target.noUploadsText = null;
    }
}
