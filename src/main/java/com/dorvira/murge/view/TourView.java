/*
 * Steps through a list of views, showing one anchored tooltip at a time. init stores the steps and
 * shows the first; each background tap removes the current tooltip and shows the next. The skip
 * button, or tapping past the last step, calls destroy, which removes the tooltip, detaches the
 * view, unbinds and drops the steps. currentIndex doubles as the tooltip id, so removeCurrent
 * finds the tooltip by index.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorvira.murge.R;

import it.sephiroth.android.library.tooltip.Tooltip;

public class TourView extends RelativeLayout {
    private Unbinder unbinder;

    @BindView(R.id.background)
    View background;

    @BindView(R.id.skip_button)
    TextView skipButton;

    private TourStep steps[];
    /**
     * -1 means no step shown; showNext increments before reading, so the first step is index 0.
     */
    private int currentIndex = -1;

    public TourView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TourView(Context context, AttributeSet attrs, int styles) {
        super(context, attrs, styles);

        LayoutInflater.from(context).inflate(R.layout.view_tour, this, true);
        unbinder = ButterKnife.bind(this);
    }

    @OnClick(R.id.skip_button)
    protected void onSkipPressed() {
        destroy();
    }

    @OnClick(R.id.background)
    protected void onBackgroundPressed() {
        showNext();
    }

    private void showNext() {
        // removeCurrent does nothing while currentIndex is -1 or steps is null.
        removeCurrent();

        currentIndex++;

        // Example with 3 steps: the tap after the third tooltip makes currentIndex 3 and ends the
        // tour.
        if (currentIndex >= steps.length) {
            destroy();
            return;
        }

        TourStep step = steps[currentIndex];

        // if the step's view is in the top half of the screen then move the skip button to the bottom
        final int[] location = new int[2];
        step.view.getLocationOnScreen(location);

        // y is the screen position of the step view's top edge in pixels.
        int y = location[1];

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) skipButton.getLayoutParams();
        // The 600-pixel threshold is fixed, not derived from the screen height; the same test puts
        // the tooltip above the view when it is low and below it otherwise.
        if (y > 600) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        skipButton.setLayoutParams(layoutParams);

        Tooltip.TooltipView playTooltip = Tooltip.make(
                step.view.getContext(),
                new Tooltip.Builder(currentIndex)
                        .anchor(step.view, y > 600 ? Tooltip.Gravity.TOP : Tooltip.Gravity.BOTTOM)
                        .text(step.text)
                        .maxWidth(700)
                        .withArrow(true)
                        .withStyleId(R.style.ToolTipLayoutDefaultStyle_CustomFontLight)
                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                        .build()
        );
        playTooltip.show();
    }

    private void removeCurrent() {

        if (steps == null || currentIndex < 0 || currentIndex >= steps.length) {
            return;
        }

        Tooltip.remove(getContext(), currentIndex);
    }

    public void destroy() {
        removeCurrent();

        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }

        // unbinder is nulled after use, so a second destroy skips unbind, which would throw.
        if (unbinder != null) {
            unbinder.unbind();
        }
        unbinder = null;

        steps = null;
    }

    /**
     * An empty array ends the tour at once, since showNext finds index 0 past the end.
     */
    public void init(TourStep[] steps) {
        this.steps = steps;
        showNext();
    }

    /**
     * view is the tooltip anchor and text its content.
     */
    public static class TourStep {
        String title;
        View view;
        String text;

        public TourStep(View view, String title, String text) {
            this.title = title;
            this.view = view;
            this.text = text;
        }
    }
}
