package com.dorvira.murge.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.dorvira.murge.R;

/**
 * A MurgeDialog with a message and a progress bar, used like a ProgressDialog. Progress runs from
 * 0 to 100; an indeterminate dialog shows a running bar instead.
 */
public class MurgeProgressDialog extends MurgeDialog {

    private ProgressBar mProgressBar;
    private String mMessage;
    private boolean mIndeterminate = true;
    private int mProgress = 0;

    public MurgeProgressDialog(Context context, String title, String text) {
        super(context, title, text);
        mMessage = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressBar = findViewById(R.id.dialog_progress);
        mProgressBar.setMax(100);
        setMessage(mMessage);
        setIndeterminate(mIndeterminate);
        setProgress(mProgress);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_murge_progress;
    }

    public void setMessage(String message) {
        mMessage = message;
        // Before onCreate the message is kept and shown once the views exist.
        if (mProgressBar != null) {
            textView.setText(message);
            textView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        mIndeterminate = indeterminate;
        if (mProgressBar != null) {
            mProgressBar.setIndeterminate(indeterminate);
        }
    }

    public boolean isIndeterminate() {
        return mIndeterminate;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
    }
}
