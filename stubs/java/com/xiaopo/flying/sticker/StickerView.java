// Stand-in for the unserved com.xiaopo.flying.sticker library's StickerView: a FrameLayout that draws its
// stickers over its children. A new sticker is centred, scaled down to fit half the view. Unless locked,
// one finger drags the touched sticker and two fingers scale and rotate it. createBitmap() draws the view
// with its stickers into a bitmap.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    private final List<Sticker> stickers = new ArrayList<>();
    /** Stickers added before the view had a size; they are placed once it has one. */
    private final List<Sticker> unplaced = new ArrayList<>();
    private Sticker handlingSticker;
    private boolean locked;
    private float lastX, lastY, lastDistance, lastAngle;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public StickerView addSticker(Sticker sticker) {
        stickers.add(sticker);
        handlingSticker = sticker;
        if (getWidth() > 0 && getHeight() > 0) {
            place(sticker);
        } else {
            unplaced.add(sticker);
        }
        invalidate();
        return this;
    }

    private void place(Sticker sticker) {
        float scale = Math.min(1f, Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight()));
        sticker.getMatrix().reset();
        sticker.getMatrix().postScale(scale, scale);
        sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == 0 || h == 0) return;
        for (Sticker sticker : unplaced) place(sticker);
        unplaced.clear();
    }

    /**
     * Puts the sticker in the place of the sticker being handled (the last one added or touched), at the
     * same position. Adds it when no sticker is being handled. Returns false only when there was none.
     */
    public boolean replace(Sticker sticker) {
        int index = handlingSticker == null ? -1 : stickers.indexOf(handlingSticker);
        if (index < 0) {
            addSticker(sticker);
            return false;
        }
        Sticker old = stickers.get(index);
        sticker.getMatrix().set(old.getMatrix());
        // Scaled about the old top-left corner so the new sticker covers the old one's width.
        float scale = old.getWidth() / (float) sticker.getWidth();
        sticker.getMatrix().preScale(scale, scale);
        stickers.set(index, sticker);
        if (unplaced.remove(old)) unplaced.add(sticker);
        handlingSticker = sticker;
        invalidate();
        return true;
    }

    public boolean remove(Sticker sticker) {
        boolean removed = stickers.remove(sticker);
        unplaced.remove(sticker);
        if (handlingSticker == sticker) handlingSticker = null;
        invalidate();
        return removed;
    }

    public void removeAllStickers() {
        stickers.clear();
        unplaced.clear();
        handlingSticker = null;
        invalidate();
    }

    /** A locked view draws its stickers but lets all touches through to its children. */
    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    /** The view, its children and its stickers drawn into a new bitmap of the view's size. */
    public Bitmap createBitmap() {
        int width = getWidth();
        int height = getHeight();
        // A view that is gone has no size; its parent's size is the one it fills.
        if ((width == 0 || height == 0) && getParent() instanceof View) {
            width = ((View) getParent()).getWidth();
            height = ((View) getParent()).getHeight();
            if (!unplaced.isEmpty() && width > 0 && height > 0) layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.getMatrix());
            sticker.draw(canvas);
            canvas.restore();
        }
    }

    private Sticker findStickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Sticker touched = findStickerAt(ev.getX(), ev.getY());
            if (touched != null) {
                handlingSticker = touched;
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || handlingSticker == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (findStickerAt(event.getX(), event.getY()) == null) return super.onTouchEvent(event);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2f;
                    float midY = (event.getY(0) + event.getY(1)) / 2f;
                    float distance = distance(event);
                    float angle = angle(event);
                    if (lastDistance > 0) {
                        float scale = distance / lastDistance;
                        handlingSticker.getMatrix().postScale(scale, scale, midX, midY);
                    }
                    handlingSticker.getMatrix().postRotate(angle - lastAngle, midX, midY);
                    lastDistance = distance;
                    lastAngle = angle;
                } else {
                    handlingSticker.getMatrix().postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen carries on dragging from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            default:
                return true;
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
