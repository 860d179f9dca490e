// Stand-in for the unserved it.sephiroth.android.library.tooltip (target-tooltip) library: a text popup
// added over the activity's window, beside its anchor view (above for TOP, below for BOTTOM), styled by the
// given style (android:textColor, textSize, textStyle, background), optionally with an arrow towards the
// anchor and a gentle floating animation. It closes on touches as the ClosePolicy says, after the timeout
// (0: none), or by Tooltip.remove(context, id).
package it.sephiroth.android.library.tooltip;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Tooltip {

    private Tooltip() {
    }

    /**
     * Only TOP and BOTTOM exist in this stub, unlike the library's Gravity, which also offers
     * LEFT, RIGHT and CENTER.
     */
    public enum Gravity {
        TOP, BOTTOM
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    /** Removes the tooltip with this id from the context's activity window. Returns whether one was there. */
    public static boolean remove(Context context, int id) {
        Activity activity = findActivity(context);
        if (activity == null || activity.getWindow() == null) return false;
        View container = activity.getWindow().getDecorView().findViewWithTag(tagOf(id));
        if (container instanceof TooltipView.Container) {
            ((TooltipView.Container) container).tooltip.hide();
            return true;
        }
        return false;
    }

    private static String tagOf(int id) {
        return "it.sephiroth.tooltip:" + id;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static final class Builder {
        final int id;
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = new ClosePolicy();
        long showDuration;
        CharSequence text;
        int maxWidth;
        boolean withArrow;
        int styleId;
        AnimationBuilder floatingAnimation;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            this.closePolicy = policy;
            this.showDuration = milliseconds;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withArrow(boolean show) {
            this.withArrow = show;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder builder) {
            this.floatingAnimation = builder;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    /** When touches close the tooltip: inside or outside it, and whether that touch is then consumed. */
    public static final class ClosePolicy {
        boolean closeInside, consumeInside, closeOutside, consumeOutside;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            closeInside = close;
            consumeInside = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            closeOutside = close;
            consumeOutside = consume;
            return this;
        }
    }

    /** An up and down float of radius dp each way, one way taking duration ms. */
    public static final class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder(8, 400);

        final int radiusDp;
        final long duration;

        private AnimationBuilder(int radiusDp, long duration) {
            this.radiusDp = radiusDp;
            this.duration = duration;
        }
    }

    public static final class TooltipView extends TextView {
        private final Builder builder;
        private final int arrowSize;
        private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Container container;
        private ValueAnimator floating;

        TooltipView(Context context, Builder builder) {
            super(context, null, 0, builder.styleId);
            this.builder = builder;
            float density = getResources().getDisplayMetrics().density;
            arrowSize = builder.withArrow ? (int) (8 * density) : 0;
            int pad = (int) (8 * density);
            boolean top = builder.gravity == Gravity.TOP;
            setPadding(pad, pad + (top ? 0 : arrowSize), pad, pad + (top ? arrowSize : 0));
            if (builder.maxWidth > 0) setMaxWidth(builder.maxWidth);
            setText(builder.text);
            Drawable background = getBackground();
            if (builder.withArrow && background != null) {
                if (background instanceof ColorDrawable) arrowPaint.setColor(((ColorDrawable) background).getColor());
                // The body leaves room for the arrow on the anchor's side.
                setBackground(new InsetDrawable(background, 0, top ? 0 : arrowSize, 0, top ? arrowSize : 0));
            }
        }

        public void show() {
            if (container != null || builder.anchor == null) return;
            Activity activity = findActivity(getContext());
            if (activity == null) activity = findActivity(builder.anchor.getContext());
            if (activity == null || activity.getWindow() == null) return;
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            // A tooltip shown again under the same id takes the old one's place.
            Tooltip.remove(activity, builder.id);
            container = new Container(getContext(), this);
            container.setTag(tagOf(builder.id));
            container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            decor.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (builder.showDuration > 0) postDelayed(this::hide, builder.showDuration);
            if (builder.floatingAnimation != null) {
                float radius = builder.floatingAnimation.radiusDp * getResources().getDisplayMetrics().density;
                floating = ValueAnimator.ofFloat(-radius, radius);
                floating.setDuration(builder.floatingAnimation.duration);
                floating.setRepeatMode(ValueAnimator.REVERSE);
                floating.setRepeatCount(ValueAnimator.INFINITE);
                floating.addUpdateListener(a -> setTranslationY((Float) a.getAnimatedValue()));
                floating.start();
            }
        }

        public void hide() {
            if (floating != null) floating.cancel();
            floating = null;
            if (container != null && container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
            container = null;
        }

        /** Places the tooltip centred on the anchor, above (TOP) or below (BOTTOM) it, inside the window. */
        void position(int containerWidth) {
            int[] anchorPos = new int[2];
            int[] containerPos = new int[2];
            builder.anchor.getLocationInWindow(anchorPos);
            container.getLocationInWindow(containerPos);
            int anchorLeft = anchorPos[0] - containerPos[0];
            int anchorTop = anchorPos[1] - containerPos[1];
            int x = anchorLeft + (builder.anchor.getWidth() - getMeasuredWidth()) / 2;
            x = Math.max(0, Math.min(containerWidth - getMeasuredWidth(), x));
            int y = builder.gravity == Gravity.TOP ? anchorTop - getMeasuredHeight() : anchorTop + builder.anchor.getHeight();
            layout(x, y, x + getMeasuredWidth(), y + getMeasuredHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (arrowSize == 0 || builder.anchor == null || container == null) return;
            int[] anchorPos = new int[2];
            int[] selfPos = new int[2];
            builder.anchor.getLocationInWindow(anchorPos);
            getLocationInWindow(selfPos);
            float tipX = anchorPos[0] - selfPos[0] + builder.anchor.getWidth() / 2f;
            tipX = Math.max(arrowSize, Math.min(getWidth() - arrowSize, tipX));
            Path arrow = new Path();
            if (builder.gravity == Gravity.TOP) {
                arrow.moveTo(tipX - arrowSize, getHeight() - arrowSize);
                arrow.lineTo(tipX + arrowSize, getHeight() - arrowSize);
                arrow.lineTo(tipX, getHeight());
            } else {
                arrow.moveTo(tipX - arrowSize, arrowSize);
                arrow.lineTo(tipX + arrowSize, arrowSize);
                arrow.lineTo(tipX, 0);
            }
            arrow.close();
            canvas.drawPath(arrow, arrowPaint);
        }

        /** Full-window layer holding the tooltip; it sees every touch so the close policy can act. */
        static final class Container extends FrameLayout {
            final TooltipView tooltip;

            Container(Context context, TooltipView tooltip) {
                super(context);
                this.tooltip = tooltip;
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                tooltip.position(right - left);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
                Rect hit = new Rect();
                tooltip.getHitRect(hit);
                boolean inside = hit.contains((int) ev.getX(), (int) ev.getY());
                ClosePolicy policy = tooltip.builder.closePolicy;
                boolean close = inside ? policy.closeInside : policy.closeOutside;
                boolean consume = inside ? policy.consumeInside : policy.consumeOutside;
                if (close) tooltip.hide();
                // An unconsumed touch goes on to the views under the tooltip.
                return consume;
            }
        }
    }
}
