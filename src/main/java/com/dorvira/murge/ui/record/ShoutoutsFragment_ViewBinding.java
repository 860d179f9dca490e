/*
 * Connects three buttons in a ShoutoutsFragment layout to the fragment's location, delete-location
 * and finish handlers, and keeps each view so unbind can remove its listener. The constructor
 * looks up each view in source and throws if one is absent. unbind may be called once; it clears
 * the target and all three views.
 */
package com.dorvira.murge.ui.record;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvira.murge.R;

public final class ShoutoutsFragment_ViewBinding implements Unbinder {
    private ShoutoutsFragment target;

    private View locationButton;
    private View deleteLocationButton;
    private View finishButton;

    public ShoutoutsFragment_ViewBinding(final ShoutoutsFragment target, final View source) {
        this.target = target;

        View view;

        // Butter Knife puts the description string into the exception message if the view is not
        // found.
        view = Utils.findRequiredView(source, R.id.general_location_button, "method 'onLocationClicked'");
        locationButton = view;
        // Butter Knife's debouncing listener ignores a click that arrives too soon after a
        // previous one.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clickedView) {
                target.onLocationClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.delete_location_button, "method 'deleteSelectedLocation'");
        deleteLocationButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clickedView) {
                target.deleteSelectedLocation();
            }
        });

        view = Utils.findRequiredView(source, R.id.finish_button, "method 'onFinishClick'");
        finishButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clickedView) {
                target.onFinishClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind call throws instead of doing nothing.
        if (null == target) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target = null;

        locationButton.setOnClickListener(null);
        locationButton = null;

        deleteLocationButton.setOnClickListener(null);
        deleteLocationButton = null;

        finishButton.setOnClickListener(null);
        finishButton = null;
    }
}
