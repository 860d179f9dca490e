/*
 * Builds and starts a Glide image request for one ImageView through a fluent chain: into()
 * captures the view and its context, the flag setters record options on the instance, and
 * load(int) or load(String) ends the chain. Each public load does nothing when the context is a
 * destroyed or finishing Activity. Otherwise it hands the Glide builder to the private load, which
 * turns the flags into a cross-fade, an error drawable, crop transforms and an hourly cache
 * signature before binding to the view.
 */
package com.dorvira.mark2ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.dorvira.murge.R;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageLoader {

    private Context context;
    private ImageView imageView;
    private boolean invalidateHourly = false;
    private boolean roundRect = false;
    private boolean circleMask = false;
    private boolean fadeIn = false;
    /**
     * Zero or negative means no custom error image, so load falls back to a round or square
     * default chosen by circleMask.
     */
    private int defaultImageId;
    private RequestListener<Drawable> listener;

    private ImageLoader(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
    }

    public ImageLoader roundCorners() {
        roundRect = true;
        return this;
    }

    public ImageLoader circle() {
        circleMask = true;
        return this;
    }

    public ImageLoader setListener(RequestListener<Drawable> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * fadeIn already starts false, so this only undoes an earlier fade() in the same chain.
     */
    public ImageLoader noFade() {
        fadeIn = false;
        return this;
    }

    public ImageLoader fade() {
        fadeIn = true;
        return this;
    }

    public ImageLoader defaultImageId(int id) {
        defaultImageId = id;
        return this;
    }

    public ImageLoader invalidateHourly() {
        invalidateHourly = true;
        return this;
    }

    public static ImageLoader into(ImageView imageView) {
        return new ImageLoader(imageView.getContext(), imageView);
    }

    public void load(int id) {
        if (isValidContextForGlide(context)) {
            load(
                    Glide.with(context).load(id)
            );
        }
    }

    public void load(String url) {
        if (isValidContextForGlide(context)) {
            load(
                    Glide.with(context).load(url)
            );
        }
    }

    /**
     * Options are collected into one RequestOptions and applied in a single call, after the
     * optional transition and before the listener and target.
     */
    private void load(RequestBuilder<Drawable> builder) {
        if (fadeIn) {
            builder.transition(DrawableTransitionOptions.withCrossFade());
        }

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();

        // Example: with defaultImageId 0 and circle() called, a failed load shows
        // default_image_round.
        options.error(defaultImageId > 0 ? defaultImageId : (circleMask ? R.drawable.default_image_round : R.drawable.default_image));

        List<Transformation> transformations = new ArrayList<>();
        // roundRect wins when both masks are set; CenterCrop runs first so the corners are rounded
        // on the already cropped image.
        if (roundRect) {
            transformations.add(new CenterCrop());
            transformations.add(new RoundedCornersTransformation(10, 0));
        } else if (circleMask){
            transformations.add(new CircleCrop());
        }
        // Skipping an empty array leaves Glide's default transformation behaviour untouched.
        if (transformations.size() > 0) {
            options.transforms(transformations.toArray(new Transformation[transformations.size()]));
        }

        if (invalidateHourly) {
            long invalidate = System.currentTimeMillis();
            // Example: 7,200,000 ms divided by 3,600,000 gives 2, and every time in that hour
            // yields the same key, so cached copies keyed to an earlier hour no longer match and
            // the image is fetched again.
            invalidate = invalidate / (1000 * 60 * 60); // invalidate hourly
            options.signature(new ObjectKey(invalidate));
        }

        builder.apply(options);

        if (listener != null) {
            builder.listener(listener);
        }
        builder.into(imageView);
    }

    /**
     * Only Activity contexts are checked for lifecycle state; any other non-null context, such as
     * the application context, is accepted.
     */
    public static boolean isValidContextForGlide(final Context context) {
        if (context == null)
            return false;
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            return !(activity.isDestroyed() || activity.isFinishing());
        }
        return true;
    }

}
