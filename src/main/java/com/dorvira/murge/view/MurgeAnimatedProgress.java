/*
 * Shows a horizontal strip of avatars centred on the entry at index, with up to two earlier and
 * three later neighbours, above a progress bar and a triangle marker. An attached
 * MurgeAnimatedProgressTouchEvents supplies the entry count and each avatar string, and receives
 * taps. populateInitialStates fills every slot from the current index with no animation.
 * toggleNext and togglePrevious first run a 200 ms slide between slots; when it ends they shift
 * index by one, reload, and reset all transforms so the views sit at rest again. Slide distances
 * come from screen rectangles recorded on each measure and layout pass, so no animation runs
 * before the view has been measured.
 */
package com.dorvira.murge.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.dorvira.mark2ui.AnimationUtil;
import com.dorvira.mark2ui.ProgressBarView;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.murge.R;

public class MurgeAnimatedProgress extends RelativeLayout {

    /**
     * One interface serves as both data source and tap callback: getCount and getAvatarForIndex
     * drive every slot, and the two click methods are rebound on each populate pass.
     */
    public interface MurgeAnimatedProgressTouchEvents {
        void onProgressBackgroundClicked();
        void onProgressAvatarClicked(ImageView imageView);
        int getCount();
        String getAvatarForIndex(int index);
    }

    /**
     * The six avatar slots are named by position relative to index: distantPast is index-2,
     * previous index-1, current index, future index+1, distantFuture index+2 and
     * reallyDistantFuture index+3.
     */
    private ImageView future;
    private ImageView distantFuture;
    private ImageView reallyDistantFuture;
    private ImageView current;
    private ImageView previous;
    private ImageView distantPast;
    private ProgressBarView progressBar;
    private ImageView dropdown;

    /**
     * These are the screen-space bounds of four slots and stay null until the first onMeasure.
     * Only differences between them are used, as slide distances.
     */
    private Rect boundingForPrevious;
    private Rect boundingForCurrent;
    private Rect boundingForFuture;
    private Rect boundingForDistantFuture;

    /**
     * Kept in fields so cancelRunningAnimation can stop the step in progress; each toggle replaces
     * the matching set with a new one.
     */
    AnimatorSet animatorSet;
    AnimatorSet animatorSetForBackNavigation;

    private View container;

    /**
     * Position of the centre slot in the provider's list; populateInitialStates clamps it into
     * 0..count-1.
     */
    private int index = 0;
    private MurgeAnimatedProgressTouchEvents mListener;

    public MurgeAnimatedProgress(Context context) {
        super(context);
        init();
    }

    public MurgeAnimatedProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MurgeAnimatedProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * On the first pass the children are not yet placed, so these rects can be empty; onLayout
     * recomputes them once the children have positions.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        boundingForPrevious = boundingForView(previous);
        boundingForCurrent = boundingForView(current);
        boundingForDistantFuture = boundingForView(distantFuture);
        boundingForFuture = boundingForView(future);
    }

    /**
     * Every slot is reloaded whenever onDraw runs, so avatars and visibility follow the provider's
     * data without an explicit call.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        populateInitialStates();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        boundingForPrevious = boundingForView(previous);
        boundingForCurrent = boundingForView(current);
        boundingForDistantFuture = boundingForView(distantFuture);
        boundingForFuture = boundingForView(future);
    }

    /**
     * Every constructor calls this, so the cached child views are set before any other method
     * runs.
     */
    private void init() {
        inflate(getContext(), R.layout.custom_murge_participants_progress_view, this);
        container = findViewById(R.id.container);
        future = findViewById(R.id.future);
        distantFuture = findViewById(R.id.distantFuture);
        current = findViewById(R.id.current);
        previous = findViewById(R.id.previous);
        reallyDistantFuture = findViewById(R.id.extraDistantFuture);
        distantPast = findViewById(R.id.distantPrevious);
        progressBar = findViewById(R.id.progressBar);
        dropdown = findViewById(R.id.triangle);
        // Max and buffered are both 100, so setProgress takes a value on that 0 to 100 scale, and
        // the buffered part always shows as full.
        progressBar.setMax(100L);
        progressBar.setBuffered(100);
    }

    /**
     * Attaching the provider loads the slots at once; until then populateInitialStates returns
     * without touching any view.
     */
    public void setavatarProvider(MurgeAnimatedProgressTouchEvents listener) {
        mListener = listener;
        populateInitialStates();
    }

    /**
     * Indices at or beyond getCount are ignored, as is any call made before a provider is set. A
     * negative index is stored, and populateInitialStates then turns it into 0 and returns before
     * loading avatars.
     */
    public void updateIndex(int index) {
        if(mListener != null && index < mListener.getCount()) {
            this.index = index;
            populateInitialStates();
        }
    }

    /**
     * Brings every slot in line with index without animating: it clamps index, hides neighbours
     * that fall off the list, loads avatars and rebinds the click handlers. With 5 entries and
     * index 4, previous and distantPast show entries 3 and 2, and the three future slots are
     * hidden.
     */
    private void populateInitialStates() {
        if(mListener == null) return;

        // Clamps a stale index after the list shrinks: with count 3 and index 5, index becomes 2.
        // With count 0 it becomes -1, which the next check turns into 0 before returning with no
        // slot loaded.
        if(index >= mListener.getCount()) {
            index = mListener.getCount() - 1;
        }
        if(index < 0) {
            index = 0;
            return;
        }

        // The two outermost slots rest fully transparent; only the animations fade them in.
        reallyDistantFuture.setAlpha(0f);
        distantPast.setAlpha(0f);

        if(index == 0) {
            previous.setVisibility(View.INVISIBLE);
            distantPast.setVisibility(View.INVISIBLE);
        } else {
            previous.setVisibility(View.VISIBLE);
            distantPast.setVisibility(View.VISIBLE);
            try {
                String avatar = getAvatarForIndex(index - 1);
                loadAvatar(previous, avatar);
            } catch (Exception e) {
                previous.setVisibility(View.INVISIBLE);
            }

            // At index 1 this asks the provider for index -1. Any exception here, as in the lookup
            // above, hides only that slot instead of aborting the pass.
            try {
                String avatar = getAvatarForIndex(index - 2);
                loadAvatar(distantPast, avatar);
            } catch (Exception e) {
                distantPast.setVisibility(View.INVISIBLE);
            }
        }

        String centerImage = getAvatarForIndex(index);
        loadAvatar(current, centerImage);

        // Each later slot appears only when that many entries remain. With count 4 and index 1,
        // future (2) and distantFuture (3) show, while reallyDistantFuture (4) is hidden.
        if(mListener.getCount() > index + 1) {
            String futureImage = getAvatarForIndex(index + 1);
            loadAvatar(future, futureImage);
            future.setVisibility(View.VISIBLE);
        } else {
            future.setVisibility(View.INVISIBLE);
            distantFuture.setVisibility(View.INVISIBLE);
        }

        if(mListener.getCount() > index + 2) {
            String distantFutureImage = getAvatarForIndex(index + 2);
            loadAvatar(distantFuture, distantFutureImage);
            distantFuture.setVisibility(View.VISIBLE);
        } else {
            distantFuture.setVisibility(View.INVISIBLE);
        }

        if(mListener.getCount() > index + 3) {
            String distantFutureImage = getAvatarForIndex(index + 3);
            loadAvatar(reallyDistantFuture, distantFutureImage);
            reallyDistantFuture.setVisibility(View.VISIBLE);
        } else {
            reallyDistantFuture.setVisibility(View.INVISIBLE);
        }

        // mListener is non-null inside these handlers because of the check at the top of the
        // method.
        container.setOnClickListener(view -> mListener.onProgressBackgroundClicked());
        current.setOnClickListener(view -> mListener.onProgressAvatarClicked(current));
    }

    private void loadAvatar(ImageView imageView, String avatar) {
        UiUtil.loadAvatarIfExists(imageView, avatar, R.drawable.default_avatar);
    }

    private String getAvatarForIndex(int index) {
        return mListener.getAvatarForIndex(index);
    }

    /**
     * index changes only after the animation ends, so currentIndex still reports the old entry
     * during the slide.
     */
    public void toggleNext() {
        if(index + 1 < mListener.getCount()) {
            animateForwardMovement();
        }
    }

    /**
     * At index 0 there is no earlier entry, so nothing animates.
     */
    public void togglePrevious() {
        if(index - 1 >= 0) {
            animateBackwardMovement();
        }
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public int currentIndex() {
        return index;
    }

    /**
     * Cancelling a set still delivers its end callback, since the framework calls onAnimationEnd
     * after onAnimationCancel. The index therefore still moves by one and the slots are reset.
     */
    public void cancelRunningAnimation() {
        if(animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        if(animatorSetForBackNavigation != null && animatorSetForBackNavigation.isRunning()) {
            animatorSetForBackNavigation.cancel();
        }
    }

    /**
     * In a forward step, future grows into the centre and current shrinks, dims and slides toward
     * previous's spot. Previous shrinks away, distantFuture slides into future's spot and
     * brightens, and the far slot fades in to half opacity.
     */
    private void animateForwardMovement() {
        if(boundingForCurrent == null || boundingForFuture == null || boundingForPrevious == null)
            return;

        // Future travels the gap between the two left edges plus 5 dp. With current.left 200 px,
        // future.left 300 px and 5 dp = 10 px, it runs from 0 to -90 px.
        ValueAnimator videoMovementAnimator = ValueAnimator.ofFloat(0, boundingForCurrent.left - boundingForFuture.left + UiUtil.dpToPx(5));
        videoMovementAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            future.setTranslationX(value);
        });

        ValueAnimator videoExpandAnimator = ValueAnimator.ofFloat(1f, 1.5f);
        videoExpandAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            future.setScaleX(value);
            future.setScaleY(value);
        });

        // Current moves by the gap to previous's left edge less 5 dp, the opposite offset to the
        // one given to future.
        ValueAnimator areaMovementAnimator = ValueAnimator.ofFloat(0, boundingForPrevious.left - boundingForCurrent.left - UiUtil.dpToPx(5));
        areaMovementAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            current.setTranslationX(value);
        });

        ValueAnimator areaReduceAnimator = ValueAnimator.ofFloat(1f, 0.5f);
        areaReduceAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            current.setAlpha(value);
        });

        ValueAnimator prevDisappearAnimator = ValueAnimator.ofFloat(1f, 0);
        prevDisappearAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            previous.setScaleX(value);
            previous.setScaleY(value);
        });

        ValueAnimator videoReduceAnimator = ValueAnimator.ofFloat(1, 0.66f);
        videoReduceAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            current.setScaleX(value);
            current.setScaleY(value);
        });

        ValueAnimator centerMovementAnimator = ValueAnimator.ofFloat(0, boundingForFuture.left - boundingForDistantFuture.left);
        centerMovementAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            distantFuture.setTranslationX(value);
        });

        ValueAnimator centerScaleUpAnimator = ValueAnimator.ofFloat(0.5f, 1f);
        centerScaleUpAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            distantFuture.setAlpha(value);
        });

        ValueAnimator extraDistantEntryAnimator = ValueAnimator.ofFloat(0, 0.5f);
        extraDistantEntryAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            reallyDistantFuture.setAlpha(value);
        });

        // All nine animators start together and share the 200 ms duration set on the set.
        animatorSet = new AnimatorSet();
        animatorSet.play(videoMovementAnimator)
                .with(videoExpandAnimator)
                .with(areaMovementAnimator)
                .with(videoReduceAnimator)
                .with(areaReduceAnimator)
                .with(prevDisappearAnimator)
                .with(centerMovementAnimator)
                .with(centerScaleUpAnimator)
                .with(extraDistantEntryAnimator);
        animatorSet.setDuration(200);
        animatorSet.start();
        // After the slide, index moves to the next entry and the slots are reloaded. The
        // transforms are then set back to their rest values, so each view returns to its own
        // position showing its new avatar; distantFuture rests at half opacity and
        // reallyDistantFuture at zero.
        animatorSet.addListener(new AnimationUtil.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                index++;
                populateInitialStates();
                future.setTranslationX(0);
                future.setScaleX(1);
                future.setScaleY(1);
                current.setTranslationX(0);
                current.setAlpha(1f);
                previous.setScaleX(1);
                previous.setScaleY(1);
                current.setScaleX(1);
                current.setScaleY(1);
                distantFuture.setTranslationX(0);
                distantFuture.setAlpha(0.5f);
                reallyDistantFuture.setAlpha(0f);
            }
        });
    }

    /**
     * A backward step mirrors animateForwardMovement, measured on right edges. Current slides
     * right and shrinks, while previous slides into the centre, grows and brightens from 0.5 to 1.
     * Future slides toward distantFuture and fades to half, and distantPast fades in.
     */
    private void animateBackwardMovement() {
        if(boundingForCurrent == null || boundingForFuture == null || boundingForPrevious == null)
            return;

        // With future.right 400 px, current.right 300 px and 5 dp = 10 px, current runs from 0 to
        // 110 px.
        ValueAnimator lastImageHoldAnimator = ValueAnimator.ofFloat(0, boundingForFuture.right - boundingForCurrent.right + UiUtil.dpToPx(5));
        lastImageHoldAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            current.setTranslationX(value);
        });

        ValueAnimator imageReduceAnimator = ValueAnimator.ofFloat(1f, 0.66f);
        imageReduceAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            current.setScaleX(value);
            current.setScaleY(value);
        });

        ValueAnimator prevAreaMovementAnimator = ValueAnimator.ofFloat(0, boundingForCurrent.right - boundingForPrevious.right - UiUtil.dpToPx(5));
        prevAreaMovementAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            previous.setTranslationX(value);
        });

        ValueAnimator prevStandUpAnimator = ValueAnimator.ofFloat(1f, 1.5f);
        prevStandUpAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            previous.setScaleX(value);
            previous.setScaleY(value);
        });

        ValueAnimator prevImageScaleUpAnimator = ValueAnimator.ofFloat(0.5f, 1f);
        prevImageScaleUpAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            previous.setAlpha(value);
        });

        ValueAnimator currToRightHoldAnimator = ValueAnimator.ofFloat(0, boundingForDistantFuture.right - boundingForFuture.right);
        currToRightHoldAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            future.setTranslationX(value);
        });

        ValueAnimator futureFadeAnimator = ValueAnimator.ofFloat(1f, 0.5f);
        futureFadeAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            future.setAlpha(value);
        });

        ValueAnimator distantPastEntryAnimator = ValueAnimator.ofFloat(0, 1f);
        distantPastEntryAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            distantPast.setAlpha(value);
        });

        animatorSetForBackNavigation = new AnimatorSet();
        animatorSetForBackNavigation.play(lastImageHoldAnimator)
                .with(imageReduceAnimator)
                .with(prevAreaMovementAnimator)
                .with(prevStandUpAnimator)
                .with(prevImageScaleUpAnimator)
                .with(currToRightHoldAnimator)
                .with(futureFadeAnimator)
                .with(distantPastEntryAnimator);
        animatorSetForBackNavigation.setDuration(200);
        animatorSetForBackNavigation.start();
        // Drops index by one, reloads, and restores rest transforms: previous rests at 0.5
        // opacity, future at full and distantPast hidden.
        animatorSetForBackNavigation.addListener(new AnimationUtil.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                index--;
                populateInitialStates();
                current.setTranslationX(0);
                current.setScaleX(1);
                current.setScaleY(1);
                previous.setTranslationX(0);
                previous.setScaleX(1);
                previous.setScaleY(1);
                previous.setAlpha(0.5f);
                future.setTranslationX(0);
                future.setAlpha(1f);
                distantPast.setAlpha(0f);
            }
        });
    }

    /**
     * Because only the difference between two slots is used, the window's offset on screen cancels
     * out. Slots at x 120 and 220 give a distance of 100 wherever the window sits.
     */
    private Rect boundingForView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(
                location[0],
                location[1],
                location[0] + view.getWidth(),
                location[1] + view.getHeight()
        );
    }

    /**
     * Entering comments mode fades the side slots and the triangle and slides current to
     * previous's left edge. Leaving runs the same in reverse, then reloads the slots. Nothing
     * happens before the bounds are measured.
     */
    public void toggleCommentsMode(boolean isInCommentsMode) {
        if(boundingForPrevious == null || boundingForCurrent == null)
            return;

        if(isInCommentsMode) {
            ValueAnimator commentModeAlphaAnimator = ValueAnimator.ofFloat(1f, 0f);
            commentModeAlphaAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                future.setAlpha(value);
                dropdown.setAlpha(value);
                // Future and the triangle track the full fade, but the outer slots follow only
                // once the value reaches 0.5, so they are never raised above half. At 0.8 only
                // future and the triangle change; at 0.3 all six views are at 0.3.
                if(value <= 0.5f) {
                    previous.setAlpha(value);
                    distantFuture.setAlpha(value);
                    reallyDistantFuture.setAlpha(value);
                    distantPast.setAlpha(value);
                }
            });

            ValueAnimator commentModeAnimator = ValueAnimator.ofFloat(0, boundingForPrevious.left - boundingForCurrent.left);
            commentModeAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                current.setTranslationX(value);
            });

            AnimatorSet commentSet = new AnimatorSet();
            commentSet.play(commentModeAlphaAnimator).with(commentModeAnimator);
            commentSet.setDuration(200);
            commentSet.start();
        } else {
            ValueAnimator commentModeAlphaAnimator = ValueAnimator.ofFloat(0f, 1f);
            commentModeAlphaAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                future.setAlpha(value);
                dropdown.setAlpha(value);
                // On the way back, the outer slots stop following once the value passes 0.5 and
                // end near half opacity. The populate pass at the end then resets the two
                // outermost slots to zero.
                if(value <= 0.5f) {
                    previous.setAlpha(value);
                    distantFuture.setAlpha(value);
                    reallyDistantFuture.setAlpha(value);
                    distantPast.setAlpha(value);
                }
            });

            ValueAnimator commentModeAnimator = ValueAnimator.ofFloat(boundingForPrevious.left - boundingForCurrent.left, 0);
            commentModeAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                current.setTranslationX(value);
            });

            AnimatorSet commentSet = new AnimatorSet();
            commentSet.play(commentModeAlphaAnimator).with(commentModeAnimator);
            commentSet.addListener(new AnimationUtil.AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    populateInitialStates();
                }
            });
            commentSet.setDuration(200);
            commentSet.start();
        }
    }

    public void hideDropDown() {
        dropdown.setVisibility(View.INVISIBLE);
    }
}
