/*
 * Shows a row of participant avatars around a selected position in a list of recordings. The row
 * has one past slot, the current slot with its username and a view count or age, and up to four
 * upcoming slots. setItemsAndIndex stores the list, builds UI models that skip null entries,
 * shifts the index to match and fills the slots. animateForward and animateBackward return the
 * neighbouring model and run a 300 ms animation, measured from screen rectangles captured during
 * measure and layout; when it ends, the index moves by one and the slots are refilled. The murge
 * button, shown only when enabled, passes the recording at the current position to
 * MyApplication.recordTrackFromRecording.
 */
package com.dorvira.murge.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.mark2ui.AnimationUtil;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.vo.RecordingVO;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;
import com.dorvira.murge.ui.feed.MurgeAnimatedProgressUIModel;

import java.util.ArrayList;
import java.util.List;

public class MurgeAnimatedParticipantsView extends RelativeLayout {

    @BindView(R.id.past)
    ImageView past;

    @BindView(R.id.current)
    ImageView current;

    @BindView(R.id.txtUser)
    TextView currentUsername;

    @BindView(R.id.txtViews)
    TextView currentViews;

    @BindView(R.id.future)
    ImageView future;

    @BindView(R.id.distantFuture)
    ImageView distantFuture;

    @BindView(R.id.extraDistantFuture)
    ImageView reallyDistantFuture;

    @BindView(R.id.farDistantFuture)
    ImageView farDistantFuture;

    @BindView(R.id.murge_button) View murgeButton;

    /**
     * Can hold nulls; murgeButtonPressed maps the model index back onto this list.
     */
    private List<RecordingVO> items;

    /**
     * Non-null items wrapped as UI models, kept in list order; index points into this list, not
     * into items.
     */
    private ArrayList<MurgeAnimatedProgressUIModel> models;

    /**
     * Position of the current participant in models; makeUIModels lowers it, and each finished
     * animation moves it by one.
     */
    private int index = 0;

    /**
     * Screen rectangles of the avatar slots, refreshed on every measure and layout pass; they are
     * null until the first pass, so animations must only start after layout.
     */
    private Rect boundingForCurrent;
    private Rect boundingForFuture;
    private Rect boundingForDistantFuture;
    private Rect boundingForReallyDistantFuture;
    private boolean murgeEnabled = false;

    public MurgeAnimatedParticipantsView(Context context) {
        super(context);
        init();
    }

    public MurgeAnimatedParticipantsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MurgeAnimatedParticipantsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MurgeAnimatedParticipantsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // called as part of the measure/layout/draw cycle
        boundingForCurrent = boundingForView(current);
        boundingForFuture = boundingForView(future);
        boundingForDistantFuture = boundingForView(distantFuture);
        boundingForReallyDistantFuture = boundingForView(reallyDistantFuture);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // called as part of the measure/layout/draw cycle
        boundingForCurrent = boundingForView(current);
        boundingForFuture = boundingForView(future);
        boundingForDistantFuture = boundingForView(distantFuture);
        boundingForReallyDistantFuture = boundingForView(reallyDistantFuture);
    }

    private void init() {
        // Inflates with this view as root and attaches the children, so the ids bound next exist.
        LayoutInflater.from(getContext()).inflate(R.layout.custom_murge_animated_participants_view, this, true);

        // Binding must follow inflation; it fills the @BindView fields and wires the murge button
        // click.
        ButterKnife.bind(MurgeAnimatedParticipantsView.this);

        MurgeFonts.setStyle(currentViews, MurgeFonts.Style.REGULAR);
        MurgeFonts.setStyle(currentUsername, MurgeFonts.Style.REGULAR);
    }

    /**
     * Call this before animateForward or animateBackward, since both read models; murgeEnabled
     * decides the button's visibility and whether a click does anything.
     */
    public void setItemsAndIndex(List<RecordingVO> items, int index, boolean murgeEnabled) {
        this.items = items;
        this.index = index;
        this.murgeEnabled = murgeEnabled;

        // Models are built first because the fill below reads models and the possibly lowered
        // index.
        makeUIModels();

        this.populateInitialStates();
    }

    /**
     * With 3 models and index 1, the past, current and future slots show, and the three farther
     * slots are hidden.
     */
    private void populateInitialStates() {
        murgeButton.setVisibility(murgeEnabled ? View.VISIBLE : View.INVISIBLE);

        // sanity check
        if (index < 0 || models.size() <= 0) {
            return;
        }

        // At index 0 the past slot's visibility, image and scale are left as they were.
        if (index > 0) {
            try {
                past.setVisibility(View.VISIBLE);
                final String pastImageUrl = models.get(index -1).getImageUrl();
                loadAvatar(past, pastImageUrl);
                // Past starts scaled to zero so the backward animation can grow it into view.
                past.setScaleX(0);
                past.setScaleY(0);
            } catch (Exception ex) {
                // If filling the past slot throws, that slot is hidden and the rest of the fill
                // still runs.
                past.setVisibility(View.INVISIBLE);
            }
        }

        final String currentImageUrl = models.get(index).getImageUrl();
        loadAvatar(current, currentImageUrl);
        final String username = models.get(index).getUserName();
        final int viewCount = models.get(index).getViews();
        final String createdAt = models.get(index).getCreatedAt();

        // A positive view count wins, shown through the plural resource; otherwise the creation
        // time is shown as relative text from now, and with neither, a single space.
        if (viewCount > 0) {
            currentViews.setText(this.getContext().getResources().getQuantityString(R.plurals.redesign_view_count, viewCount, viewCount));
        } else if (!TextUtils.isEmpty(createdAt)) {
            currentViews.setText(DateUtils.getRelativeTimeSpanString(
                    DorviRaEngine.engine().parseDate(createdAt).getTime()
            ));
        } else {
            currentViews.setText(" ");
        }

        currentUsername.setText(username);

        // Without a next model, all four upcoming slots are hidden here; the checks below then
        // hide the farther ones again.
        if (models.size() > (index + 1)) {
            final String futureImageUrl = models.get(index+1).getImageUrl();
            loadAvatar(future, futureImageUrl);
            future.setVisibility(View.VISIBLE);
        } else {
            future.setVisibility(View.INVISIBLE);
            distantFuture.setVisibility(View.INVISIBLE);
            reallyDistantFuture.setVisibility(View.INVISIBLE);
            farDistantFuture.setVisibility(View.INVISIBLE);
        }

        if (models.size() > (index + 2)) {
            final String distantFutureImageUrl = models.get(index+2).getImageUrl();
            loadAvatar(distantFuture, distantFutureImageUrl);
            distantFuture.setVisibility(View.VISIBLE);
        } else {
            distantFuture.setVisibility(View.INVISIBLE);
        }

        if (models.size() > (index + 3)) {
            final String reallyDistantFutureImageUrl = models.get(index+3).getImageUrl();
            loadAvatar(reallyDistantFuture, reallyDistantFutureImageUrl);
            reallyDistantFuture.setVisibility(View.VISIBLE);
        } else {
            reallyDistantFuture.setVisibility(View.INVISIBLE);
        }

        // The farthest slot gets its image here, but its alpha comes from the forward animation
        // and its end listener, which leaves it at 0.
        if (models.size() > (index + 4)) {
            final String farDistantFutureImageUrl = models.get(index+4).getImageUrl();
            loadAvatar(farDistantFuture, farDistantFutureImageUrl);
            farDistantFuture.setVisibility(View.VISIBLE);
        } else {
            farDistantFuture.setVisibility(View.INVISIBLE);
        }
    }

    private void loadAvatar(ImageView imageView, String url) {
        UiUtil.loadAvatarIfExists(imageView, url, R.drawable.default_avatar);
    }

    /**
     * The index only changes when the animation ends, so a second call within the 300 ms still
     * reads the old index. Past the last model, a new empty model is returned and nothing moves.
     */
    public MurgeAnimatedProgressUIModel animateForward() {
        MurgeAnimatedProgressUIModel model = new MurgeAnimatedProgressUIModel();

        if ((index + 1) < models.size() && (index >= 0)) {
            model = models.get(index + 1);
            triggerForwardAnimation();
        }

        return model;
    }

    /**
     * At index 0 a new empty model is returned and no animation runs.
     */
    public MurgeAnimatedProgressUIModel animateBackward() {
        MurgeAnimatedProgressUIModel model = new MurgeAnimatedProgressUIModel();

        if ((index - 1) >= 0) {
            model = models.get(index - 1);
            triggerBackwardAnimation();
        }

        return model;
    }

    private void triggerForwardAnimation() {
        // Current and past shrink together from full size to nothing.
        ValueAnimator first = ValueAnimator.ofFloat(1.0f, 0.0f);
        first.addUpdateListener(anim -> {
            float animatedValue = (float) anim.getAnimatedValue();
            current.setScaleX(animatedValue);
            current.setScaleY(animatedValue);
            past.setScaleX(animatedValue);
            past.setScaleY(animatedValue);
        });

        // Each upcoming slot slides left by the gap between its left edge and that of the slot
        // ahead, ending over it. Example: current at left 100 and future at 220 moves future from
        // 0 to -120.
        ValueAnimator second = ValueAnimator.ofFloat(0.0f, boundingForCurrent.left - boundingForFuture.left);
        second.addUpdateListener(anim -> {
            float animatedValue = (float) anim.getAnimatedValue();
            future.setTranslationX(animatedValue);
        });

        ValueAnimator third = ValueAnimator.ofFloat(0.0f, boundingForFuture.left - boundingForDistantFuture.left);
        third.addUpdateListener(anim -> {
            float animatedValue = (float) anim.getAnimatedValue();
            distantFuture.setTranslationX(animatedValue);
        });

        ValueAnimator fourth = ValueAnimator.ofFloat(0.0f, boundingForDistantFuture.left - boundingForReallyDistantFuture.left);
        fourth.addUpdateListener(anim -> {
            float animatedValue = (float) anim.getAnimatedValue();
            reallyDistantFuture.setTranslationX(animatedValue);
        });

        // The fourth slot brightens from half to full, and the farthest fades in from 0 to half,
        // taking the fourth slot's look.
        ValueAnimator fifth = ValueAnimator.ofFloat(0.5f, 1.0f);
        fifth.addUpdateListener(anim -> {
            float animatedValue = (float) anim.getAnimatedValue();
            reallyDistantFuture.setAlpha(animatedValue);
        });

        ValueAnimator sixth = ValueAnimator.ofFloat(0.0f, 0.5f);
        sixth.addUpdateListener(anim -> {
            float animatedValue = (float) anim.getAnimatedValue();
            farDistantFuture.setAlpha(animatedValue);
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // All six animators run together and share the set's 300 ms duration.
        animatorSet.play(first).with(second).with(third).with(fourth).with(fifth).with(sixth);
        animatorSet.setDuration(300L);
        animatorSet.start();
        animatorSet.addListener(new AnimationUtil.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the increment, each slot is refilled with the avatar that was animated
                // into it, then the transforms are reset so the views sit in their layout places
                // showing the new images.
                index++;

                MurgeAnimatedParticipantsView.this.populateInitialStates();

                // The refill scaled past to 0 when index is above 0; this sets it back to full
                // size so the past avatar stays visible.
                past.setScaleX(1);
                past.setScaleY(1);

                current.setScaleX(1);
                current.setScaleY(1);

                future.setTranslationX(0);
                distantFuture.setTranslationX(0);

                reallyDistantFuture.setTranslationX(0);
                // Back to half alpha, the starting value of the fifth animator.
                reallyDistantFuture.setAlpha(0.5f);

                farDistantFuture.setAlpha(0.0f);
            }
        });
    }

    private void triggerBackwardAnimation() {
        // Backward uses right edges: current slides into the future slot, future into
        // distantFuture and distantFuture into reallyDistantFuture, while past grows from 0 to 1.
        ValueAnimator first = ValueAnimator.ofFloat(0.0f, (boundingForFuture.right - boundingForCurrent.right));
        first.addUpdateListener(anim -> {
            float animatedValue = (float) anim.getAnimatedValue();
            current.setTranslationX(animatedValue);
        });

        ValueAnimator second = ValueAnimator.ofFloat(0.0f, 1.0f);
        second.addUpdateListener(anim -> {
            float animatedValue = (float) anim.getAnimatedValue();
            past.setScaleX(animatedValue);
            past.setScaleY(animatedValue);
        });

        ValueAnimator third = ValueAnimator.ofFloat(0.0f, (boundingForDistantFuture.right - boundingForFuture.right));
        third.addUpdateListener(anim -> {
            float animatedValue = (float) anim.getAnimatedValue();
            future.setTranslationX(animatedValue);
        });

        ValueAnimator fourth = ValueAnimator.ofFloat(0.0f, (boundingForReallyDistantFuture.right - boundingForDistantFuture.right));
        fourth.addUpdateListener(anim -> {
            float animatedValue = (float) anim.getAnimatedValue();
            distantFuture.setTranslationX(animatedValue);
        });

        // distantFuture dims to half as it becomes the fourth slot, and reallyDistantFuture
        // shrinks away.
        ValueAnimator fifth = ValueAnimator.ofFloat(1.0f, 0.5f);
        fifth.addUpdateListener(anim -> {
            float animatedValue = (float) anim.getAnimatedValue();
            distantFuture.setAlpha(animatedValue);
        });

        ValueAnimator sixth = ValueAnimator.ofFloat(1.0f, 0.0f);
        sixth.addUpdateListener(anim -> {
            float animatedValue = (float) anim.getAnimatedValue();
            reallyDistantFuture.setScaleX(animatedValue);
            reallyDistantFuture.setScaleY(animatedValue);
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(first).with(second).with(third).with(fourth).with(fifth).with(sixth);
        animatorSet.setDuration(300L);
        animatorSet.start();
        animatorSet.addListener(new AnimationUtil.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the refill, past is put back to scale 0, ready to grow on the next
                // backward step, and the other transforms return to their resting values.
                index--;

                MurgeAnimatedParticipantsView.this.populateInitialStates();

                current.setTranslationX(0);

                past.setScaleX(0);
                past.setScaleY(0);

                future.setTranslationX(0);
                distantFuture.setTranslationX(0);
                distantFuture.setAlpha(1.0f);

                reallyDistantFuture.setScaleX(1.0f);
                reallyDistantFuture.setScaleY(1.0f);
            }
        });
    }

    @OnClick(R.id.murge_button)
    protected void murgeButtonPressed() {
        // Index counts only the non-null entries of items. When no recording is found, nothing
        // starts.
        if (murgeEnabled) {
            RecordingVO recording = null;
            int seen = 0;
            for (RecordingVO item : items) {
                // Because && short-circuits, seen advances only on non-null items, and the
                // comparison uses its value before the increment. Example: items A, null, B with
                // index 1 selects B.
                if (item != null && seen++ == index) {
                    recording = item;
                    break;
                }
            }
            if (recording != null) {
                MyApplication.recordTrackFromRecording(recording);
            }
        }
    }

    // A rectangular bounding box around a view
    private Rect boundingForView(View view) {
        int[] location = new int[2];
        // Only differences between these rectangles are used, so the offset shared by all slots
        // cancels out.
        view.getLocationOnScreen(location);

        return new Rect(
                location[0],
                location[1],
                location[0] + view.getWidth(),
                location[1] + view.getHeight()
        );
    }

    /**
     * Skips null items. Index is then lowered by the number of nulls before it. Example: 6
     * items with 2 nulls before index 4 gives 4 models and index 2.
     */
    private void makeUIModels() {
        // Rebuilt on each call; every model also receives its item's position in items.
        models = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null) {
                MurgeAnimatedProgressUIModel model = new MurgeAnimatedProgressUIModel(items.get(i), i);
                models.add(model);
            }
        }

        if (models.size() < items.size()) {
            int diff = 0;
            // The loop stops at items.size, so an index beyond the list counts only the nulls that
            // exist.
            for (int i = 0; i < index && i < items.size(); i++) {
                if (items.get(i) == null) {
                    diff++;
                }
            }
            index = index - diff;
        }
    }
}
