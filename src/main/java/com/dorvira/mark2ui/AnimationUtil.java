package com.dorvira.mark2ui;

import android.animation.Animator;

/**
 * Helpers for view animations.
 */
public class AnimationUtil {

    /**
     * Animator listener for callers that only care about the end of an animation. The other
     * callbacks do nothing.
     */
    public abstract static class AnimationEndListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public abstract void onAnimationEnd(Animator animation);

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
