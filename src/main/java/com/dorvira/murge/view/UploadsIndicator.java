/*
 * Shows a one-line summary of the upload queue, or hides itself when nothing is uploading or
 * failed. It listens to the upload manager only while attached and recounts the whole queue on
 * each state change; progress changes are ignored. A tap opens the uploads screen.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.mark2ui.MyApplication;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;
import com.dorvira.murge.upload.MurgeUploadManager;

public class UploadsIndicator extends RelativeLayout implements MurgeUploadManager.MurgeUploadManagerListener {

    @BindView(R.id.text)
    TextView textView;

    public UploadsIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadsIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.uploads_indicator, this, true);
        ButterKnife.bind(this);

        MurgeFonts.setStyle(textView, MurgeFonts.Style.REGULAR);

        setOnClickListener(v -> MyApplication.showUploads());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        MurgeUploadManager.getInstance().addListener(this);
        // Recounts on attach so changes made while detached are shown at once.
        onUploadQueueStateChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before detaching so the manager stops calling this view.
        MurgeUploadManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onUploadQueueStateChanged() {
        // post() runs the recount on the UI thread, whichever thread delivers the callback.
        post(() -> {
            int count = MurgeUploadManager.getItemsCount();

            int failedCount = 0;
            int uploadingCount = 0;

            for (int i = 0; i < count; i++) {
                MurgeUploadManager.UploadInfo info = MurgeUploadManager.getItemAt(i);
                // Null items are skipped and counted in neither total.
                if (info == null) {
                    continue;
                }

                // The four error states count as failed, DONE counts as neither, and every other
                // state counts as uploading.
                switch (info.state) {
                    case PROCESS_ERROR:
                    case FILTER_ERROR:
                    case UPLOAD_ERROR:
                    case FATAL_ERROR:
                        failedCount++;
                        break;

                    case DONE:
                        break;

                    default:
                        uploadingCount++;
                }
            }

            // Hidden when every item is DONE, null, or the queue is empty.
            if (uploadingCount <= 0 && failedCount <= 0) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);

                // Example with 2 uploading and 1 failed: x_uploading(2), then ", " and the
                // singular failed text, then ", " and tap_for_details; with no uploads the failed
                // text is prefixed by a space.
                String s = "";

                if (uploadingCount > 0) {
                    s += getContext().getString(R.string.x_uploading, uploadingCount);
                }

                if (failedCount > 0) {
                    s += (uploadingCount > 0 ? ", " : " ") + getContext().getResources().getQuantityString(R.plurals.uploads_failed, failedCount, failedCount);
                }

                s += ", " + getContext().getString(R.string.tap_for_details);
                textView.setText(s);
            }
        });
    }

    @Override
    public void onUploadQueueProgressChanged() {
    }
}
