// Stand-in for the unserved android-image-cropper library's CropImage (com.theartofdev.edmodo.cropper):
// builds the request that starts CropImageActivity for a picked image, and reads the picked image's Uri and
// the crop's result back from the returned Intents.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.io.File;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
    static final String EXTRA_SHAPE = "CROP_IMAGE_EXTRA_SHAPE";
    static final String EXTRA_WIDTH = "CROP_IMAGE_EXTRA_WIDTH";
    static final String EXTRA_HEIGHT = "CROP_IMAGE_EXTRA_HEIGHT";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The image a picker or camera returned: the Intent's data, or, when it has none (a camera writes to
     * the file it was given), the capture file "pickImageResult.jpeg" in the external (else internal)
     * cache directory.
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        if (data != null && data.getData() != null) return data.getData();
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return Uri.fromFile(new File(dir, "pickImageResult.jpeg"));
    }

    /** The crop's result carried by CropImageActivity's result Intent; null when there is none (cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : (ActivityResult) data.getParcelableExtra(EXTRA_RESULT);
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private int aspectX;
        private int aspectY;
        private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
        private int requestedWidth;
        private int requestedHeight;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            aspectX = aspectRatioX;
            aspectY = aspectRatioY;
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            this.cropShape = cropShape;
            return this;
        }

        public ActivityBuilder setRequestedSize(int reqWidth, int reqHeight) {
            requestedWidth = reqWidth;
            requestedHeight = reqHeight;
            return this;
        }

        private Intent getIntent(Context context) {
            return new Intent(context, CropImageActivity.class)
                    .putExtra(EXTRA_SOURCE, source)
                    .putExtra(EXTRA_ASPECT_X, aspectX)
                    .putExtra(EXTRA_ASPECT_Y, aspectY)
                    .putExtra(EXTRA_SHAPE, cropShape.name())
                    .putExtra(EXTRA_WIDTH, requestedWidth)
                    .putExtra(EXTRA_HEIGHT, requestedHeight);
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** What CropImageActivity returns on success: the cropped file's Uri. */
    public static final class ActivityResult implements Parcelable {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in.readParcelable(Uri.class.getClassLoader()));
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
