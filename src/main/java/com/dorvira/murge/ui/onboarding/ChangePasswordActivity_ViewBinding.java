/*
 * Wires the activity's bottom button to its performSave method and undoes that wiring on unbind.
 * The two-argument constructor does the work, and the one-argument form looks the button up in the
 * activity window's decor view.
 */
package com.dorvira.murge.ui.onboarding;

import android.view.View;

import com.dorvira.murge.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class ChangePasswordActivity_ViewBinding implements Unbinder {
    private ChangePasswordActivity target;

    private View performSaveView;

    public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
        this.target = target;

        // Throws if the decor view holds no bottomButton, so the activity's content must be set
        // before this binding is created.
        performSaveView = Utils.findRequiredView(source, R.id.bottomButton, "method 'performSave'");
        performSaveView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.performSave();
            }
        });
    }

    @Override
    public void unbind() {
        ChangePasswordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops the listener so the button no longer holds a reference to the activity.
        performSaveView.setOnClickListener(null);
        performSaveView = null;
    }
}
